/*
 * Fetches the user's messages, merges them into a locally saved message store and lists the stored
 * copy sorted newest first. The shared request info from HncatvApplicationUtils is marked started
 * while the activity lives, has its new-message count cleared in onStart, and is saved after each
 * change. Replies are applied only while that started flag is set. After a reply, the list always
 * shows what UserMsgUtils reads back from storage, so saved messages still appear when a reply is
 * rejected. The start and refresh hooks mirror those of the user-info screen.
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
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.beans.UserMsgResponseInfo;
import com.poly.hncatv.app.beans.UserMsgResponseListItem;
import com.poly.hncatv.app.business.UserMsgActivityService;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserMsgUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class UserMsgActivity extends BaseMessagesActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private static final String TAG = UserMsgActivity.class.getSimpleName();   
	private MultiSwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marks the screen started and persists that before the first query, so getUserMsgResponse
		// accepts the reply.
		HncatvApplicationUtils.getUserMsgRequestInfo().setUserMsgActivityStarted(true);
		HncatvApplicationUtils.saveMsgRequestInfo();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg);
		initView();
		getMessages();
	}

	@Override
	protected void onStart() {
		HncatvApplicationUtils.getUserMsgRequestInfo().setUserMsgActivityStarted(true);
		// Each time the screen becomes visible, the pending new-message count resets to 0 and is
		// saved.
		HncatvApplicationUtils.getUserMsgRequestInfo().setNewCount(0);
		HncatvApplicationUtils.saveMsgRequestInfo();
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag makes any reply that arrives later be ignored by getUserMsgResponse.
		HncatvApplicationUtils.getUserMsgRequestInfo().setUserMsgActivityStarted(false);
		HncatvApplicationUtils.saveMsgRequestInfo();
		super.onDestroy();
	}
	
	/**
	 * 查询用户消息
	 */
	private void getMessages() {
		new UserMsgActivityService(UserMsgActivity.this,getUserMsgRequestInfo()).usermsg();
	}
	/**
	 * Sends the curTime stored from the last accepted reply, with fixed "0" values for uservsn and
	 * comvsn.
	 */
	private UserMsgRequestInfo getUserMsgRequestInfo() {
		UserMsgRequestInfo info = new UserMsgRequestInfo();
		info.setAppvsn(SteelApplicationUtil.getAppVersionName(this));
		info.setUserid(HncatvUserUtils.getUserid());
		info.setUservsn("0");
		info.setComvsn("0");
		info.setCurTime(getCurTime(HncatvApplicationUtils.getUserMsgRequestInfo()));
		return info;
	}
	/**
	 * Returns the trimmed stored time only when it parses as a positive long. Otherwise it returns
	 * "0": for a null value, a non-numeric string, zero or a negative number. For example, " 1500
	 * " yields "1500", while "abc" is caught and yields "0".
	 */
	private String getCurTime(UserMsgRequestInfo requestInfo){
		try {
			String curTime = requestInfo.getCurTime().trim();
			if(Long.valueOf(curTime) > 0){
				return curTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	/**
	 * Uses the same layout pattern as the user-info screen: progress view first, list hidden until
	 * ensureLayout runs, and both the empty view and the list swipeable.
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
		listView.setAdapter(new MessagesListAdapter());
	}

	@Override
	public void onRefresh() {
		getMessages();
	}

	/**
	 * The first call reveals the list in place of the progress view. Later calls only stop the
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
	 * Shows the spinner only after the list is visible and when no refresh is already running.
	 */
	public void onUserMsgStart() {
		if (findViewById(R.id.listContainer).isShown() && !mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}
	
	public void handleUserMsgSuccess(Object response) {
		HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo> hncatvResponse = getUserMsgResponse(response);
		if(hncatvResponse != null){
			// Collects the trimmed ids of already saved messages. Reply items with a matching
			// trimmed id are dropped, so a message is never stored twice.
			ArrayList<String> messageids = new ArrayList<String>();
			ArrayList<UserMsgResponseListItem> savedMsgs = UserMsgUtils.openUserMsg(UserMsgActivity.this);
			if(savedMsgs != null){
				for(UserMsgResponseListItem item:savedMsgs){
					messageids.add(SteelStringUtils.trim(item.getMessageid()));
				}
			}
			ArrayList<UserMsgResponseListItem> respArry = hncatvResponse.getData().getList();
			ArrayList<UserMsgResponseListItem> respNewArry = new ArrayList<UserMsgResponseListItem>();
			for(UserMsgResponseListItem uMsg:respArry){
				String msgId = SteelStringUtils.trim(uMsg.getMessageid());
				if(!messageids.contains(msgId)){
					respNewArry.add(uMsg);
				}
			}
			
			// The reply's first item, taken in reply order before any sorting, supplies the time
			// saved as the next request's curTime.
			String time = respArry.get(0).getTime().trim();
			if(savedMsgs != null){
				savedMsgs.addAll(respNewArry);
			}else{
				// With nothing saved, the whole reply list is stored, since there is nothing to
				// deduplicate against.
				savedMsgs = hncatvResponse.getData().getList();
			}
			
			// Sorts newest first by comparing the trimmed time strings in reverse. String
			// comparison is lexicographic: "1700" vs "1600" orders as numbers would, but strings
			// of different lengths, such as "999" vs "1000", may not.
			Comparator<UserMsgResponseListItem> comparator = new Comparator<UserMsgResponseListItem>() {
				@Override
				public int compare(UserMsgResponseListItem lhs, UserMsgResponseListItem rhs) {
					return SteelStringUtils.trim(rhs.getTime()).compareTo(SteelStringUtils.trim(lhs.getTime()));
				}
			};
			Collections.sort(savedMsgs,comparator);
			
			UserMsgUtils.saveUserMsg(UserMsgActivity.this, savedMsgs);
			HncatvApplicationUtils.getUserMsgRequestInfo().setNewCount(0);
			HncatvApplicationUtils.getUserMsgRequestInfo().setCurTime(time);
			HncatvApplicationUtils.saveMsgRequestInfo();
		}
		// Runs whether or not the reply was accepted, so the list always reflects the saved store.
		setMessageList(UserMsgUtils.openUserMsg(UserMsgActivity.this));
		((MessagesListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		if(getMessageList() == null || getMessageList().isEmpty()){
			HncatvApplicationUtils.showToastShort(UserMsgActivity.this, "信息查询为空.");
		}
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Returns null when the screen is not marked started, when the list is empty, or when the
	 * first item's time is not a positive long. An empty list makes get(0) throw, and the catch
	 * turns that into null.
	 */
	private HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo> getUserMsgResponse(Object response) {
		if(HncatvApplicationUtils.getUserMsgRequestInfo().isUserMsgActivityStarted()){
			try {
				@SuppressWarnings("unchecked")
				HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo> hncatvResp = (HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo>) response;
				int size = hncatvResp.getData().getList().size();
				Long firstTime = Long.valueOf(hncatvResp.getData().getList().get(0).getTime().trim());
				if (size > 0 && firstTime > 0) {
					return hncatvResp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private class ViewHolder {
		public TextView TextView_title;
		public TextView TextView_time;
		public TextView TextView_message;
	}

	private final class MessagesListAdapter extends BaseAdapter {

		/**
		 * The time field is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss" in
		 * the device's default time zone.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.message_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.TextView_title = (TextView) convertView.findViewById(R.id.TextView_MessagesActivity_title);
				viewHolder.TextView_time = (TextView) convertView.findViewById(R.id.TextView_MessagesActivity_time);
				viewHolder.TextView_message = (TextView) convertView.findViewById(R.id.TextView_MessagesActivity_message);
				convertView.setTag(R.id.ViewHolder, viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag(R.id.ViewHolder);
			viewHolder.TextView_title.setText(getItem(position).getTitle());
			viewHolder.TextView_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(getItem(position).getTime().trim()))));
			viewHolder.TextView_message.setText(getItem(position).getMsg());
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public UserMsgResponseListItem getItem(int position) {
			return getMessageList().get(position);
		}

		/**
		 * Reports 0 rows until a message list has been set.
		 */
		public int getCount() {
			return SteelObjectUtil.nonNull(getMessageList())?getMessageList().size():0;
		}

	}
}
