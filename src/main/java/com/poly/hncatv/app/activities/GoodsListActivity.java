/*
 * Lists the goods of one class for one CA card and opens the detail screen for a tapped item.
 * onCreate reads the CA list item and goods class from intent extras, builds the list view with
 * ProductListAdapter, then sends a one-page request through GoodsListActivityService;
 * pull-to-refresh sends the same request again. handleGoodsListSuccess stores a non-empty response
 * through setGoodslistObject and notifies the adapter, which reads getClassificationCommodityList
 * from the base class. onGoodsListStart and ensureLayout switch between the first-load progress
 * view and the swipe refresh indicator. Tapping a row builds a GoodsDetailRequestInfo and starts
 * GoodsDetailActivity with it.
 */
package com.poly.hncatv.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.GoodsListRequestInfo;
import com.poly.hncatv.app.beans.GoodsListResponseInfo;
import com.poly.hncatv.app.beans.GoodsListResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.GoodsListActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class GoodsListActivity extends BaseGoodsListActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in initView; ensureLayout and onGoodsListStart dereference it, so they must run
     * after initView.
     */
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_goods_list);
        this.initData();
        this.initView();
        this.getGoodslist();
    }

    private void initData() {
        this.setOptions(new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo2_2)
                .showImageOnFail(R.drawable.logo2_2)
                .cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true)
                .build());
        // Both extras are keyed by simple class name and must be present: initView and the list
        // request read them without null checks.
        this.setCaListItem((CaListResponseListItem) this.getIntent().getSerializableExtra(CaListResponseListItem.class.getSimpleName()));
        this.setGoodscls((GoodsClsResponseListItem) this.getIntent().getSerializableExtra(GoodsClsResponseListItem.class.getSimpleName()));
    }

    private void initView() {
        this.findViewById(R.id.common_head_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.common_head_tv)).setText(this.getGoodscls().getClsname());

        this.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        this.findViewById(R.id.listContainer).setVisibility(View.GONE);
        // The content container is itself the swipe layout, so hiding listContainer also hides the
        // refresh control.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) this.findViewById(R.id.listContainer);

        // Both the empty view and the list are passed as swipeable children, so each of them is
        // handed to the refresh layout.
        ArrayList<View> mSwipeableChildren = new ArrayList<>();
        mSwipeableChildren.add(findViewById(android.R.id.empty));
        mSwipeableChildren.add(findViewById(android.R.id.list));

        mSwipeRefreshLayout.setSwipeableChildren(mSwipeableChildren);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        ListView listView = (ListView) this.findViewById(android.R.id.list);
        // With the adapter count at 0 the list shows the empty view instead.
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(new ProductListAdapter());
        listView.setOnItemClickListener(this);
    }

    private void getGoodslist() {
        new GoodsListActivityService(this, this.getGoodsListRequestInfo()).goodslist();
    }

    private GoodsListRequestInfo getGoodsListRequestInfo() {
        GoodsListRequestInfo goodsListRequestInfo = new GoodsListRequestInfo();
        goodsListRequestInfo.setUserid(HncatvUserUtils.getUserid());
        goodsListRequestInfo.setClsid(SteelStringUtils.trim(this.getGoodscls().getClsid()));
        goodsListRequestInfo.setCacard(SteelStringUtils.trim(this.getCaListItem().getCacard()));
        goodsListRequestInfo.setAreaid("");
        goodsListRequestInfo.setSubareaid("");
        goodsListRequestInfo.setPage("1");
        // Page 1 with a size of 10000 asks for the whole class in one page; the screen has no
        // paging.
        goodsListRequestInfo.setSize("10000");
        return goodsListRequestInfo;
    }

    /**
     * The back button is the only view registered with this listener, so any click closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public void onRefresh() {
        // Refresh rebuilds the request from the stored extras and sends it again, replacing the
        // list only if the new response is non-empty.
        this.getGoodslist();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsDetailRequestInfo goodsDetailRequestInfo = new GoodsDetailRequestInfo();
        goodsDetailRequestInfo.setUserid(HncatvUserUtils.getUserid());
        goodsDetailRequestInfo.setCacard(SteelStringUtils.trim(this.getCaListItem().getCacard()));
        goodsDetailRequestInfo.setAreaid("");
        goodsDetailRequestInfo.setSubareaid("");
        // The goods id comes from the clicked row's item, read through the same adapter that drew
        // it.
        goodsDetailRequestInfo.setGoodsid(SteelStringUtils.trim(((GoodsListResponseListItem) parent.getItemAtPosition(position)).getGoodsid()));
        goodsDetailRequestInfo.setPagetag("3");

        Intent intent = new Intent(this, GoodsDetailActivity.class);
        // The key matches the one GoodsDetailActivity reads in initData.
        intent.putExtra(GoodsDetailRequestInfo.class.getSimpleName(), goodsDetailRequestInfo);
        this.startActivity(intent);
    }

    /**
     * Caches the four row views so a recycled row skips findViewById; it is stored under the tag
     * id R.id.ViewHolder.
     */
    class ViewHolder {
        TextView textView_names;
        TextView textView_contents;
        ImageView imageView_logo;
        TextView textView_priceDesc;
    }

    private class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before any response is stored the list is null, so the count is 0 and the empty view
            // shows.
            return SteelObjectUtil.nonNull(GoodsListActivity.this.getClassificationCommodityList()) ? GoodsListActivity.this.getClassificationCommodityList().size() : 0;
        }

        @Override
        public GoodsListResponseListItem getItem(int position) {
            return GoodsListActivity.this.getClassificationCommodityList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; nothing else relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh row is inflated and given a holder; a recycled row reuses the holder in
            // its tag.
            if (null == convertView) {
                convertView = GoodsListActivity.this.getLayoutInflater().inflate(R.layout.productlist_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textView_names = (TextView) convertView.findViewById(R.id.textView_ProductInformation_names);
                viewHolder.textView_contents = (TextView) convertView.findViewById(R.id.textView_ProductInformation_contents);
                viewHolder.imageView_logo = (ImageView) convertView.findViewById(R.id.imageView_logo);
                viewHolder.textView_priceDesc = (TextView) convertView.findViewById(R.id.textView_ProductInformation_priceDesc);
                convertView.setTag(R.id.ViewHolder, viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.ViewHolder);
            HncatvApplicationUtils.displayImage(this.getItem(position).getPicture(), viewHolder.imageView_logo, GoodsListActivity.this.getOptions(), null);
            viewHolder.textView_names.setText(this.getItem(position).getName());
            viewHolder.textView_contents.setText(this.getItem(position).getGoodsdesc());
            try {
                // A null skudesc is formatted as the text "null", which is then replaced by
                // "0.00". Example: a template ending in "%s" with null gives "…null", shown as
                // "…0.00". Any "null" already in the template is replaced too.
                viewHolder.textView_priceDesc.setText(
                        String.format(GoodsListActivity.this.getString(R.string.text_goodslistactivity_skudesc),
                                this.getItem(position).getSkudesc()).replace("null", "0.00"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public void handleGoodsListSuccess(Object response) {
        //noinspection unchecked
        HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> goodslistResponse = this.getGoodsListResponse(response);
        // A null result comes from a failed cast or an empty list. Only a toast is shown and the
        // stored list is not replaced, so the previous rows stay on screen.
        if (null != goodslistResponse) {
            this.setGoodslistObject(goodslistResponse);
            ((ProductListAdapter) ((ListView) this.findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();

        } else {
            HncatvApplicationUtils.showToastShort(this, "获取分类商品为空.");
        }
    }

    /**
     * On the first call the progress view is swapped for the content. On later calls, while the
     * content is visible, it only stops a running refresh indicator.
     */
    public void ensureLayout() {
        if (!this.findViewById(R.id.listContainer).isShown()) {
            findViewById(R.id.progressContainer).setVisibility(View.GONE);
            findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        } else {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    public void onGoodsListStart() {
        //显示下拉刷新进度
        if (this.findViewById(R.id.listContainer).isShown() && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> getGoodsListResponse(Object object) {
        try {
            //noinspection unchecked
            HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> goodslistResponse = (HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo>) object;

            // An empty list is treated like a failure and returns null; a null data or list throws
            // inside the try and also returns null.
            if (goodslistResponse.getData().getList().size() > 0) {
                return goodslistResponse;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
