/*
 * Shows a user's payment records in a pull-to-refresh list. onCreate sets up the views with the
 * progress panel visible and the list container gone, then sends a PaymentListActivityService
 * request carrying the user id from HncatvUserUtils; onRefresh sends the same request again.
 * handlePaymentListSuccess stores either the response or null through setPaymentRecordsObject and
 * then calls notifyDataSetChanged on PayingRecordAdapter, which reads every row from
 * getPaymentRecordList. onPaymentListStart and ensureLayout switch between the progress panel, the
 * list and the refresh spinner.
 */
package com.poly.hncatv.app.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.PaymentListRequestInfo;
import com.poly.hncatv.app.beans.PaymentListResponseInfo;
import com.poly.hncatv.app.beans.PaymentListResponseListItem;
import com.poly.hncatv.app.business.PaymentListActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class PaymentListActivity extends BasePaymentRecordsActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private MultiSwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_list);

		initView();
		getPaymentRecords();
	}

	private void getPaymentRecords() {
		// A new service object is built on each call, and onRefresh reuses this method, so a swipe
		// sends a fresh request.
		new PaymentListActivityService(this, getPaymentListRequestInfo()).paymentlist();
	}

	private PaymentListRequestInfo getPaymentListRequestInfo() {
		PaymentListRequestInfo info = new PaymentListRequestInfo();

		info.setUserid(HncatvUserUtils.getUserid());
		return info;
	}

	private void initView() {
		findViewById(R.id.common_head_back).setOnClickListener(this);
		// The list container starts hidden. ensureLayout swaps it in once, and onPaymentListStart
		// relies on it being hidden so that it skips the spinner on the first load.
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.listContainer).setVisibility(View.GONE);

		mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.listContainer);

		// Both the empty view and the list are registered because setEmptyView below shows only
		// one of them at a time, depending on whether the adapter count is zero.
		ArrayList<View> mSwipeableChildren = new ArrayList<View>();
		mSwipeableChildren.add(findViewById(android.R.id.empty));
		mSwipeableChildren.add(findViewById(android.R.id.list));
		mSwipeRefreshLayout.setSwipeableChildren(mSwipeableChildren);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));

		listView.setAdapter(new PayingRecordAdapter());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		getPaymentRecords();
	}

	public void handlePaymentListSuccess(Object response) {
		HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> hncatvResponse = getPaymentListResponse(response);
		// A null result covers a failed cast, a missing data or list object, and an empty list.
		// Each of these clears the stored records, redraws an empty list and shows a toast.
		if (null != hncatvResponse) {
			setPaymentRecordsObject(hncatvResponse);
			ListView listView = (ListView) findViewById(android.R.id.list);
			((PayingRecordAdapter) listView.getAdapter()).notifyDataSetChanged();
		} else {
			setPaymentRecordsObject(null);
			((PayingRecordAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
			HncatvApplicationUtils.showToastShort(this, "查询用户交费记录为空.");
		}
	}

	/**
	 * Turns the spinner on only once ensureLayout has made the list container visible, since the
	 * progress panel covers the first load. The isRefreshing check keeps it from being set twice.
	 */
	public void onPaymentListStart() {
		// got to be visible
		if (findViewById(R.id.listContainer).isShown() && (!mSwipeRefreshLayout.isRefreshing())) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	public void ensureLayout() {
		// The first call swaps the progress panel for the list. Any later call only stops a
		// spinner started by a swipe or by onPaymentListStart.
		if (!findViewById(R.id.listContainer).isShown()) {

			findViewById(R.id.progressContainer).setVisibility(View.GONE);
			findViewById(R.id.listContainer).setVisibility(View.VISIBLE);

		} else {
			// by swiping down
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> getPaymentListResponse(Object response) {
		try {
			@SuppressWarnings("unchecked")
			HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> hncatvResponse = (HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo>) response;
			// A response of another type throws ClassCastException, and a null response, data or
			// list throws NullPointerException. The catch turns either into the same null that an
			// empty list gives.
			if (hncatvResponse.getData().getList().size() > 0) {
				return hncatvResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class PayingRecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while no records are stored, so the list shows its empty view and getItem
			// is never reached.
			return SteelObjectUtil.nonNull(getPaymentRecordList()) ? getPaymentRecordList().size() : 0;
		}

		@Override
		public PaymentListResponseListItem getItem(int position) {
			return getPaymentRecordList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;

			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (null == convertView) {
				view = getLayoutInflater().inflate(R.layout.paymentrecord_list_item, parent, false);

				holder = new ViewHolder();
				holder.TextView_productName = (TextView) view.findViewById(R.id.TextView_productName);
				holder.TextView_paymentType = (TextView) view.findViewById(R.id.TextView_paymentType);
				holder.TextView_amount = (TextView) view.findViewById(R.id.TextView_amount);
				holder.TextView_paymentDate = (TextView) view.findViewById(R.id.TextView_paymentDate);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.TextView_productName.setText(SteelStringUtils.trim(getItem(position).getProduct()));

			holder.TextView_paymentType.setText(SteelStringUtils.trim(getType(position)));

			holder.TextView_amount.setText(String.format(getString(R.string.money_paymentrecords), SteelStringUtils.trim(getItem(position).getMoney())));

			holder.TextView_paymentDate.setText(SteelStringUtils.trim(getItem(position).getTime()));
			return view;
		}

		/**
		 * Maps type code 1 to the cash label and 2 to the recharge-card label. Any other code, or
		 * a null type that makes the String switch throw, ends at the unknown-type label.
		 */
		private String getType(int position) {
			try {
				switch (getItem(position).getType()) {
				case "1": {
					return "现金";
				}
				case "2": {
					return "充值卡";
				}
				default: {
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "未知类型";
		}
	}

	private class ViewHolder {
		public TextView TextView_productName;
		public TextView TextView_paymentType;
		public TextView TextView_amount;
		public TextView TextView_paymentDate;
	}
}
