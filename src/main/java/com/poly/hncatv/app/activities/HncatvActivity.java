/*
 * Hosts a five-tab main screen where each tab shows a fragment tagged with its fragment class's
 * simple name; that shared tag ties setupTabHost, onTabChanged, instantiateFragment and the
 * save/restore pair together. Switching tabs hides the previous fragment and shows the next one,
 * adding it the first time. The commodity tab instead first redirects to login or card binding and
 * snaps back. One Timer drives two tasks: a 30-second poll that starts a user-message request when
 * none is marked started, and a 3-second check that toggles a new-message badge on the fourth tab.
 * onRestart clears the started flag and onDestroy cancels the timer.
 */
package com.poly.hncatv.app.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.business.UserMsgActivityServicePush;
import com.poly.hncatv.app.fragments.AppsFragment;
import com.poly.hncatv.app.fragments.CommodityFragment;
import com.poly.hncatv.app.fragments.HomeFragment;
import com.poly.hncatv.app.fragments.MeFragment;
import com.poly.hncatv.app.fragments.ServiceFragment;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HncatvActivity extends BaseHncatvActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * The simple class name doubles as the string-extra key read in onNewIntent.
	 */
	private final String TAG = HncatvActivity.class.getSimpleName();

	/**
	 * Shared by the polling task and the badge task, so cancelling it in onDestroy stops both;
	 * both run on this timer's single background thread.
	 */
	private Timer userMsgTimer = new Timer();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh request from the app version and user id, with both version fields fixed at
	 * "0" and the time carried over from the stored request info.
	 */
	private UserMsgRequestInfo getUserMsgRequestInfo() {
		UserMsgRequestInfo requestInfo = new UserMsgRequestInfo();
		requestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(this));
		requestInfo.setUserid(HncatvUserUtils.getUserid());
		requestInfo.setUservsn("0");
		requestInfo.setComvsn("0");
		requestInfo.setCurTime(getCurTime(HncatvApplicationUtils
				.getUserMsgRequestInfo()));
		return requestInfo;
	}

	/**
	 * Returns the stored time only when it parses as a positive long: " 1500 " gives "1500", while
	 * "-3" gives "0", and "abc" or a null time also give "0" through the caught exception.
	 */
	private String getCurTime(UserMsgRequestInfo userMsgRequestInfo) {
		try {
			String curTime = userMsgRequestInfo.getCurTime().trim();
			if (Long.valueOf(curTime) > 0) {
				return curTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	private void getMessages() {
		// Posted to the UI thread because the timer calls this method from its background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The started flag keeps a new request from being launched while one is marked
				// running; onRestart resets it.
				if (!HncatvApplicationUtils.getUserMsgRequestInfo()
						.isUserMsgActivityStarted()) {
					new UserMsgActivityServicePush(HncatvActivity.this,
							getUserMsgRequestInfo()).usermsg();
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hncatv);
		setupTabHost();
		startUserMsgTimer();
		startNewMsgTimer();
	}

	private void startUserMsgTimer() {
		// 先执行一次，然后每隔30秒执行一次。
		getMessages();
		// The first timer run follows the direct call by 10 ms, then repeats every 30000 ms until
		// the timer is cancelled.
		userMsgTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getMessages();
			}
		}, 10, 30 * 1000);
	}

	private void startNewMsgTimer() {
		// The field is set to null only in onDestroy; in onCreate it still holds the timer created
		// with the activity, so both tasks share it.
		if (userMsgTimer == null) {
			userMsgTimer = new Timer();
		}
		userMsgTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 视图只能在主线程中修改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TabHost hncatvTabHost = (TabHost) findViewById(R.id.tabHost);
						// Index 3 is the fourth tab added in setupTabHost, the MeFragment tab; a
						// positive count shows its badge view, and zero or less hides it,
						// re-checked every 3000 ms.
						int newMsgCount = HncatvApplicationUtils
								.getUserMsgRequestInfo().getNewCount();
						// 设置消息提示
						if (newMsgCount > 0) {
							hncatvTabHost.getTabWidget().getChildTabViewAt(3)
									.findViewById(R.id.newMsg).setVisibility(View.VISIBLE);
						}else{
							hncatvTabHost.getTabWidget().getChildTabViewAt(3)
									.findViewById(R.id.newMsg).setVisibility(View.GONE);
						}
					}
				});
			}
		}, 0, 3 * 1000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 返回到本页面时，设置userMsgActivity为未开始。
		HncatvApplicationUtils.getUserMsgRequestInfo()
				.setUserMsgActivityStarted(false);
		// Saving after the reset lets the next 30-second poll, which reads the flag through the
		// same utility, start a message request again.
		HncatvApplicationUtils.saveMsgRequestInfo();
	}

	@Override
	protected void onDestroy() {
		try {
			// Cancelling the one timer stops both scheduled tasks and purge drops their
			// references; any exception is only printed, so super.onDestroy still runs.
			userMsgTimer.cancel();
			userMsgTimer.purge();
			userMsgTimer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// A missing extra returns null and the equals call throws, which the catch below
			// swallows, so such an intent changes nothing.
			String stringExtra = intent.getStringExtra(TAG);
			if (stringExtra.equals("replaceHomeFragment")) {
				// Pending HTTP requests tied to this activity are cancelled before the fragments
				// are rebuilt.
				HncatvAsyncHttpClient.cancelRequests(this, true);
				ArrayList<Fragment> fs = new ArrayList<Fragment>();
				// Tags that were never added give null entries, which the loop skips, so only
				// fragments already created are rebuilt.
				fs.add(getFragmentManager().findFragmentByTag(
						HomeFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						CommodityFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						ServiceFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						MeFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						AppsFragment.class.getSimpleName()));

				for (Fragment f : fs) {
					if (f != null) {
						FragmentTransaction fragmentTransactionNew = getFragmentManager()
								.beginTransaction();
						fragmentTransactionNew.detach(f);
						// targetSdk 26 起同一事务内的 detach/attach 会被合并, 视图不重建: 先执行 detach
						fragmentTransactionNew.commit();
						// Running the detach synchronously before a separate attach commit makes
						// each fragment's view get torn down and created again.
						getFragmentManager().executePendingTransactions();
						fragmentTransactionNew = getFragmentManager().beginTransaction();
						fragmentTransactionNew.attach(f);
						fragmentTransactionNew.commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addHomeFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, new HomeFragment(),
				HomeFragment.class.getSimpleName());
		ft.commit();
		setLastTabTag(HomeFragment.class.getSimpleName());
	}

	/**
	 * Each tab's tag is a fragment class's simple name, matching the tags used to find and create
	 * fragments. The listener is set before any tab is added, so the first addTab, which selects
	 * tab 0, reaches onTabChanged and adds the home fragment. The order of the adds fixes index 3
	 * as the MeFragment tab that the badge task updates.
	 */
	private void setupTabHost() {
		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		// 首页
		TabHost.TabSpec spec = tabHost.newTabSpec(HomeFragment.class.getSimpleName())
				.setIndicator(createIndicatorView(getHomeIndicatorData()))
				.setContent(this);
		tabHost.addTab(spec);
		// 特色购
		spec = tabHost
				.newTabSpec(CommodityFragment.class.getSimpleName())
				.setIndicator(createIndicatorView(getCommodityIndicatorData()))
				.setContent(this);
		tabHost.addTab(spec);
		// 消费管理
		spec = tabHost
				.newTabSpec(ServiceFragment.class.getSimpleName())
				.setIndicator(createIndicatorView(getServiceIndicatorData()))
				.setContent(this);
		tabHost.addTab(spec);
		// 个人中心
		spec = tabHost.newTabSpec(MeFragment.class.getSimpleName())
				.setIndicator(createIndicatorView(getMeIndicatorData()))
				.setContent(this);
		tabHost.addTab(spec);
		// 应用
		spec = tabHost.newTabSpec(AppsFragment.class.getSimpleName())
				.setIndicator(createIndicatorView(getAppsIndicatorData()))
				.setContent(this);
		tabHost.addTab(spec);
	}

	private View createIndicatorView(IndicatorData data) {
		// 图标设置
		Drawable drawable = getResources().getDrawable(data.getDrawableId());
		// 25 dp converted to pixels gives a square icon bound, which setCompoundDrawables needs
		// before it will draw; the drawable goes in the top slot above the label.
		int w = SteelApplicationUtil.convertDpsToPixels(this, 25);
		if (drawable != null) {
			drawable.setBounds(0, 0, w, w);
		}
		// 获取控件
		View view = getLayoutInflater().inflate(R.layout.view_indicator_hncatv,
				null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(data.getText());
		textView.setCompoundDrawables(null, drawable, null, null);

		return view;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState: ");
		if (savedInstanceState != null) {
			// The tag is read from the key written in onSaveInstanceState; an empty or missing
			// value leaves the tabs as onCreate set them.
			String currenttabtag = savedInstanceState
					.getString(getString(R.string.currenttabtag_hncatv));
			if (!TextUtils.isEmpty(currenttabtag)) {
				TabHost thisTabHost = (TabHost) findViewById(R.id.tabHost);
				// 先切换
				thisTabHost.setCurrentTabByTag(currenttabtag);
				// 再设置展开方式
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ArrayList<Fragment> fs = new ArrayList<Fragment>();
				fs.add(getFragmentManager().findFragmentByTag(
						HomeFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						CommodityFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						ServiceFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						MeFragment.class.getSimpleName()));
				fs.add(getFragmentManager().findFragmentByTag(
						AppsFragment.class.getSimpleName()));

				// Every existing tab fragment is hidden first, so only the restored tab's fragment
				// ends up visible, whichever fragments the system recreated.
				for (Fragment f : fs) {
					if (f != null) {
						ft.hide(f);
					}
				}

				Fragment newf = getFragmentManager().findFragmentByTag(
						currenttabtag);
				if (newf != null) {
					ft.show(newf);
				} else {
					ft.add(R.id.fragment_container,
							instantiateFragment(currenttabtag), currenttabtag);
				}

				ft.commit();
				// Executed at once so the fragment state is settled before the last tag is
				// recorded for the next onTabChanged.
				getFragmentManager().executePendingTransactions();
				// 设置最后选中的fragment
				setLastTabTag(currenttabtag);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(TAG, "onSaveInstanceState: ");
		// The current tag is one of the five fragment simple names, which onRestoreInstanceState
		// reads back.
		outState.putString(getString(R.string.currenttabtag_hncatv), ((TabHost) findViewById(R.id.tabHost)).getCurrentTabTag());
	}

	@Override
	public void onTabChanged(String tabId) {
		HncatvUserUtils.getCacardListSize();
		String lastTabTag = getLastTabTag();
		Log.d(TAG, "onTabChanged: tabId = " + tabId);
		// 跳转发生的逻辑分两部分：
		// 1）普通
		// 2）如果跳到特色购处时，判断是否曾登录，是否有有效的卡信息，进行处理。
		final boolean isCommodityTab = CommodityFragment.class
				.getSimpleName().equals(tabId);
		// Example: with Home current and no login, tapping the commodity tab opens LoginActivity,
		// sets the last tag to the commodity tag and switches back to Home. That switch re-enters
		// onTabChanged with Home, which hides a commodity fragment if one exists, shows Home and
		// records Home again. With a login but zero cards, BindingCaActivity opens instead.
		if (isCommodityTab
				&& (!HncatvUserUtils.isRealUserLoginRequestInfoOk()
						|| HncatvUserUtils.getCacardListSize() == 0)) {

			if (!HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
				startActivity(new Intent(HncatvActivity.this,
						LoginActivity.class));
			} else if (HncatvUserUtils.getCacardListSize() == 0) {
				startActivity(new Intent(HncatvActivity.this,
						BindingCaActivity.class));
			}
			setLastTabTag(tabId);
			TabHost thisTabHost = (TabHost) findViewById(R.id.tabHost);
			// 先切换
			thisTabHost.setCurrentTabByTag(lastTabTag);
		} else {
			// Fragments are hidden and shown rather than replaced, so each stays added with its
			// view across tab switches; this commit runs asynchronously.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// 将上个fragment隐藏
			Fragment lastf = getFragmentManager().findFragmentByTag(lastTabTag);
			if (lastf != null) {
				ft.hide(lastf);
			}
			// 检测是否存在新的fragment？有 直接显示 ：无 添加新的fragment
			Fragment newf = getFragmentManager().findFragmentByTag(tabId);
			if (newf != null) {
				ft.show(newf);
			} else {
				ft.add(R.id.fragment_container, instantiateFragment(tabId),
						tabId);
			}
			ft.commit();
			setLastTabTag(tabId);
		}
	}

	/**
	 * Maps a tab tag to a new fragment of the matching class; a tag matching none of the five
	 * gives null.
	 */
	private Fragment instantiateFragment(String tabId) {
		Log.d(TAG, "instantiateFragment: ");
		Fragment fragment = null;
		if (HomeFragment.class.getSimpleName().equals(tabId)) {
			fragment = new HomeFragment();
		} else if (CommodityFragment.class.getSimpleName().equals(tabId)) {
			fragment = new CommodityFragment();
		} else if (ServiceFragment.class.getSimpleName().equals(tabId)) {
			fragment = new ServiceFragment();
		} else if (MeFragment.class.getSimpleName().equals(tabId)) {
			fragment = new MeFragment();
		} else if (AppsFragment.class.getSimpleName().equals(tabId)) {
			fragment = new AppsFragment();
		}
		return fragment;
	}

	@Override
	public void onBackPressed() {
		// Cancel only dismisses the dialog; only OK calls the application's onTerminate.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_force_stop_hncatv)
				.setMessage(R.string.message_force_stop_hncatv)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getApplication().onTerminate();
							}
						}).create().show();
	}
}
