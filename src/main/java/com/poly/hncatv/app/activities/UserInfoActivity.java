/*
 * Shows the logged-in user's registration records in a pull-to-refresh list. onCreate builds the
 * views and sends the first query through UserInfoActivityService. The public hooks
 * onUserInfoStart, handleUserInfoSuccess and ensureLayout are never called from inside this class.
 * A successful reply is stored through the base class's setUserInfoObject, and the adapter then
 * reads it back through getUserInfoList.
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
import com.poly.hncatv.app.beans.UserInfoRequestInfo;
import com.poly.hncatv.app.beans.WUserRegResponseInfo;
import com.poly.hncatv.app.beans.WUserRegResponseListItem;
import com.poly.hncatv.app.business.UserInfoActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class UserInfoActivity extends BaseUserInfoActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private MultiSwipeRefreshLayout mSwipeRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
		getUserInfo();
	}

	/**
	 * 查询用户信息
	 */
	private void getUserInfo() {
		// Each call, including every pull-to-refresh, creates a new service object carrying a
		// fresh request.
		new UserInfoActivityService(UserInfoActivity.this, getUserInfoParams()).userInfodetail();
	}

	private UserInfoRequestInfo getUserInfoParams() {
		UserInfoRequestInfo info = new UserInfoRequestInfo();
		info.setUserid(HncatvUserUtils.getUserid());
		return info;
	}

	/**
	 * Starts with the progress container visible and the list container hidden. The first
	 * ensureLayout call swaps the two. The empty view and the list are both registered as
	 * swipeable, so a pull works whether or not rows exist.
	 */
	private void initView() {
		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.listContainer).setVisibility(View.GONE);
		mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.listContainer);
		ArrayList<View> mSwipeableChildren = new ArrayList<View>();
		mSwipeableChildren.add(findViewById(android.R.id.empty));
		mSwipeableChildren.add(findViewById(android.R.id.list));
		mSwipeRefreshLayout.setSwipeableChildren(mSwipeableChildren);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(new UserInfoListAdapter());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		getUserInfo();
	}

	/**
	 * isShown is false while the list container or any of its ancestors is hidden. The first call
	 * therefore hides the progress view and reveals the list. Later calls only stop a running
	 * refresh spinner.
	 */
	public void ensureLayout() {
		if (findViewById(R.id.listContainer).isShown() == false) {
			findViewById(R.id.progressContainer).setVisibility(View.GONE);
			findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
		} else if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Shows the swipe spinner only once the list is visible, so the first load keeps the
	 * full-screen progress view instead. The isRefreshing check skips the call when a user pull
	 * has already started the spinner.
	 */
	public void onUserInfoStart() {
		if (findViewById(R.id.listContainer).isShown() && !mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * The adapter holds no data of its own. Rows change only after setUserInfoObject stores the
	 * reply and notifyDataSetChanged makes the list re-read getUserInfoList.
	 */
	public void handleUserInfoSuccess(Object response) {
		HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> hncatvResponse = getUserInfoResponse(response);
		if (hncatvResponse != null) {
			setUserInfoObject(hncatvResponse);
			((UserInfoListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		} else {
			HncatvApplicationUtils.showToastShort(UserInfoActivity.this, "用户信息查询为空.");
		}
	}

	/**
	 * Returns null for an empty list and for any exception, such as a failed cast or a null data
	 * or list. For example, a reply whose list has 0 items yields null, and the caller shows the
	 * "empty" toast.
	 */
	private HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> getUserInfoResponse(Object response) {
		try {
			@SuppressWarnings("unchecked")
			HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> hncatvResp = (HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo>) response;
			int size = hncatvResp.getData().getList().size();
			if (size > 0) {
				return hncatvResp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Caches the row's five text views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView TextView_name;
		public TextView TextView_number;
		public TextView TextView_phone;
		public TextView TextView_address;
		public TextView TextView_time;
	}

	private final class UserInfoListAdapter extends BaseAdapter {

		/**
		 * A row view is inflated only when none is recycled. Its holder is stored under the
		 * R.id.ViewHolder tag key and read back for every reuse. Each field that equals the empty
		 * string is shown as the "暂无" placeholder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.userinfo_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.TextView_name = (TextView) convertView.findViewById(R.id.TextView_UserInfoActivity_name);
				viewHolder.TextView_number = (TextView) convertView.findViewById(R.id.TextView_UserInfoActivity_number);
				viewHolder.TextView_phone = (TextView) convertView.findViewById(R.id.TextView_UserInfoActivity_phone);
				viewHolder.TextView_address = (TextView) convertView.findViewById(R.id.TextView_UserInfoActivity_address);
				viewHolder.TextView_time = (TextView) convertView.findViewById(R.id.TextView_UserInfoActivity_time);
				convertView.setTag(R.id.ViewHolder, viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag(R.id.ViewHolder);
			viewHolder.TextView_name.setText(getItem(position).getCaname().equals("") ? "暂无" : getItem(position).getCaname());
			viewHolder.TextView_number.setText(getItem(position).getIdno().equals("") ? "暂无" : getItem(position).getIdno());
			viewHolder.TextView_phone.setText(getItem(position).getUmobile().equals("") ? "暂无" : getItem(position).getUmobile());
			viewHolder.TextView_address.setText(getItem(position).getAddress().equals("") ? "暂无" : getItem(position).getAddress());
			viewHolder.TextView_time.setText(getItem(position).getEtime().equals("") ? "暂无" : getItem(position).getEtime());
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public WUserRegResponseListItem getItem(int position) {
			return getUserInfoList().get(position);
		}

		/**
		 * Reports 0 rows while the base class holds no list yet, so the ListView shows its empty
		 * view.
		 */
		public int getCount() {
			return SteelObjectUtil.nonNull(getUserInfoList())?getUserInfoList().size():0;
		}

	}

}
