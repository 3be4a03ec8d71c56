/*
 * Lists the current user's ordered goods with pull-to-refresh. Each load, whether the first or a
 * refresh, sends a new OrderListActivityService request built with the user id. The public methods
 * update the screen in three stages. onOrderListStart shows the refresh spinner once the list is
 * visible. handleOrderListSuccess stores the list in the base class state. onOrderListFinish
 * reveals the list after the first load and redraws the adapter, which reads the stored list on
 * every call.
 */
package com.poly.hncatv.app.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.OrderListRequestInfo;
import com.poly.hncatv.app.beans.OrderListResponseInfo;
import com.poly.hncatv.app.beans.OrderListResponseListItem;
import com.poly.hncatv.app.business.OrderListActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class OrderListActivity extends BaseOrderedGoodsActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * This is the same view as listContainer and wraps both the list and its empty view.
     */
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        // The first load shows progressContainer, and the list stays hidden until
        // onOrderListFinish.
        getOrderlist();
    }

    private void getOrderlist() {
        new OrderListActivityService(this, getOrderListRequestInfo()).orderlist();
    }

    private OrderListRequestInfo getOrderListRequestInfo() {
        OrderListRequestInfo orderListRequestInfo = new OrderListRequestInfo();
        orderListRequestInfo.setUserid(HncatvUserUtils.getUserid());
        return orderListRequestInfo;
    }

    private void initView() {
        findViewById(R.id.common_head_back).setOnClickListener(this);
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.listContainer).setVisibility(View.GONE);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.listContainer);
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(findViewById(android.R.id.empty));
        viewArrayList.add(findViewById(android.R.id.list));
        // Both the empty view and the list are registered as swipeable children, so
        // pull-to-refresh also works while the empty view is showing.
        mSwipeRefreshLayout.setSwipeableChildren(viewArrayList);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(new OrderlistAdapter());
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void onRefresh() {
        getOrderlist();
    }

    public void onOrderListStart() {
        // During the first load listContainer is hidden, so no spinner is shown here;
        // progressContainer already shows progress.
        if (findViewById(R.id.listContainer).isShown()) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    public void handleOrderListSuccess(Object object) {
        HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> hncatvResponse = getOrderListResponse(object);
        if (hncatvResponse != null) {
            setOrderedGoodsResponse(hncatvResponse);
            setOrderedGoodsResponseList(hncatvResponse.getData().getList());
        } else {
            setOrderedGoodsResponseList(null);
            HncatvApplicationUtils.showToastShort(this, "查询已订购商品为空.");
        }
    }

    public void onOrderListFinish() {
        // The first finish swaps the progress view for the list; later finishes only stop the
        // refresh spinner.
        if (findViewById(R.id.listContainer).getVisibility() == View.VISIBLE) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            findViewById(R.id.progressContainer).setVisibility(View.GONE);
            findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        }
        ((OrderlistAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
    }

    private HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> getOrderListResponse(Object object) {
        try {
            // Only the raw HncatvResponse type is checked at run time. A null object, null data or
            // a null list throws and is caught, giving null.
            HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> hncatvResponse = (HncatvResponse<OrderListResponseListItem, OrderListResponseInfo>) object;
            if (hncatvResponse.getData().getList().size() > 0) {
                return hncatvResponse;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private class OrderlistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return SteelObjectUtil.nonNull(getOrderedGoodsResponseList()) ? getOrderedGoodsResponseList().size() : 0;
        }

        @Override
        public OrderListResponseListItem getItem(int position) {
            // The list view only asks for positions below getCount, so the list is non-null
            // whenever this runs.
            return getOrderedGoodsResponseList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // New rows reuse the payment record layout. The amount column is hidden, and the
                // payment-type and date views show the end time and the state.
                convertView = getLayoutInflater().inflate(R.layout.paymentrecord_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textView_ProductName = (TextView) convertView.findViewById(R.id.TextView_productName);
                convertView.findViewById(R.id.TextView_amount).setVisibility(View.GONE);
                viewHolder.textView_EndValidfor = (TextView) convertView.findViewById(R.id.TextView_paymentType);
                viewHolder.textView_Status = (TextView) convertView.findViewById(R.id.TextView_paymentDate);
                // The status view's original colors are captured at inflation, before any
                // highlight, so recycled rows can restore them.
                viewHolder.defaultStatusColors = viewHolder.textView_Status.getTextColors();
                // The holder is stored under the R.id.ViewHolder key instead of the plain tag.
                convertView.setTag(R.id.ViewHolder, viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.ViewHolder);
            viewHolder.textView_ProductName.setText(SteelStringUtils.trim(getItem(position).getName()));
            viewHolder.textView_Status.setText(SteelStringUtils.trim(getItem(position).getState()));
            viewHolder.textView_EndValidfor.setText(SteelStringUtils.trim(getItem(position).getEndtime()));
            String status = SteelStringUtils.trim(getItem(position).getState());
            // Any non-null state other than "正常" is shown in dark orange; "正常" or a null state
            // keeps the default colors.
            if (SteelObjectUtil.nonNull(status) && status.equals("正常") == false) {
                viewHolder.textView_Status.setTextColor(getResources().getColor(R.color.dark_orange_font));
            } else {
                // Recycled rows must drop the highlight of a previous item
                viewHolder.textView_Status.setTextColor(viewHolder.defaultStatusColors);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's three text views and the status view's original colors.
     */
    private class ViewHolder {
        TextView textView_ProductName;
        TextView textView_EndValidfor;
        TextView textView_Status;
        ColorStateList defaultStatusColors;
    }
}
