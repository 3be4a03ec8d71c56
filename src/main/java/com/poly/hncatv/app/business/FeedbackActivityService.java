/*
 * Sends a feedback request for FeedbackActivity behind a cancelable progress dialog, and logs in
 * first when no common user session exists. feedback chooses one of three paths: send at once, log
 * the stored real user in again, or run a common login with stored or built credentials. Each path
 * reports to mHandler under TAG. On the main looper, mHandler sends the feedback after a login
 * success; on any other listed code it dismisses the dialog and shows a toast, and it finishes the
 * activity only when the feedback is stored. A canceled flag set by the dialog's cancel listener
 * makes the handler ignore all later results.
 */
package com.poly.hncatv.app.business;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.FeedBackService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.FeedbackActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.FeedbackRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class FeedbackActivityService {

	private static final String TAG = FeedbackActivityService.class.getSimpleName();

	/**
	 * Set by the dialog's cancel listener and checked at the top of handleMessage, so results
	 * queued before the requests were aborted are still dropped.
	 */
	private boolean canceled;

	private FeedbackActivity activity;
	private FeedbackRequestInfo info;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);

			if (!isCanceled()) {
				
				try {

					// LOGIN_10000401 is the one non-terminal case: the dialog stays up while the
					// feedback request it starts runs.
					switch (msg.what) {
					case LoginService.LOGIN_10000401:// 用户登录成功
						Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");

						/** 问题反馈 */
						// Uses the same handler and tag, so the result comes back here and a
						// dialog cancel can still abort it.
						new FeedBackService(activity, info, mHandler).feedback().setTag(TAG);
						break;

					case LoginService.LOGIN_40000404:// 用户登录失败
						Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, "问题反馈失败.");
						break;

					case FeedBackService.FEEDBACK_10001301:// 信息存储成功
						Log.d(TAG, "handleMessage: FeedBackService.FEEDBACK_10001301://信息存储成功");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, "问题反馈成功.");

						// Only the stored-feedback case closes the screen; every failure case
						// leaves FeedbackActivity open.
						activity.finish();
						break;

					case FeedBackService.FEEDBACK_40001303:// 信息存储失败
						Log.d(TAG, "handleMessage: FeedBackService.FEEDBACK_40001303://信息存储失败");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, "问题反馈失败.");
						break;

					case HncatvConstant.USER_NOT_LOGIN:// 系统已经退出,需要重新登录
						Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, "问题反馈失败.");
						break;

					case HncatvConstant.CONNECT_TIMEOUT:// 与服务器的连接超时
						Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
						break;

					case HncatvConstant.NETWORK_DISABLED:// 无法连接到网络
						Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");

						onFeedbackFinish();

						HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
						break;
					}

				} catch (Exception e) {
					// Exceptions from toasts or activity calls are printed and swallowed, so the
					// main thread keeps running.
					e.printStackTrace();
				}
			}
		}
	};

	public FeedbackActivityService(FeedbackActivity activity, FeedbackRequestInfo info) {

		this.activity = activity;
		this.info = info;
	}

	/**
	 * Shows the dialog first, so cancel covers every path. A common user session sends the
	 * feedback directly; otherwise a login is started, and its success case in mHandler then sends
	 * the feedback.
	 */
	public void feedback() {

		onFeedbackStart();

		if (HncatvUserUtils.isCommonUserLogin()) {

			/** 问题反馈 */
			new FeedBackService(activity, info, mHandler).feedback().setTag(TAG);

		} else {
			// A timed-out real user logs in again with the request read straight from
			// UserObjectUtils.getUser(), without the anonymous fallback of getLoginRequestInfo;
			// any other user goes through CommonLoginService.
			if (HncatvUserUtils.isRealUserLoginTimeout()) {
				/** 用户先登录，然后立即问题反馈 */
				new CaListLoginService(activity, UserObjectUtils
						.getUser().getLoginRequestInfo(), mHandler).login().setTag(TAG);

			} else {

				/** 用户先登录，然后立即问题反馈 */
				new CommonLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
			}
		}
	}

	/**
	 * Returns the stored user's request if isLoginRequestInfoOk; otherwise builds a new one from
	 * the app version name, OS type, device id and the Anonymous user id and password.
	 */
	private LoginRequestInfo getLoginRequestInfo() {

		LoginRequestInfo info = null;

		if (HncatvUserUtils.isLoginRequestInfoOk()) {
			info = UserObjectUtils.getUser().getLoginRequestInfo();

		} else {
			info = new LoginRequestInfo();
			info.setAppvsn(SteelApplicationUtil.getAppVersionName(HncatvApplication.getApplication()));
			info.setOstype(HncatvRequestParamUtils.getOstype(HncatvApplication.getApplication()));
			info.setDid(DeviceRegResponseInfoUtils.getDid());
			info.setUserid(Anonymous.getUserid());
			info.setUserpwd(Anonymous.getUserpwd());
		}

		return info;
	}

	/**
	 * Canceling aborts the requests tagged TAG and also sets canceled, because the HTTP cancel
	 * cannot recall a response that is already posted to mHandler.
	 */
	private void onFeedbackStart() {

		HncatvProgressDialogUtil.show(activity, "问题反馈中...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
				setCanceled(true);
			}
		});
	}

	/**
	 * Shared by every terminal case in mHandler.
	 */
	public void onFeedbackFinish() {

		HncatvProgressDialogUtil.dismiss();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

}
