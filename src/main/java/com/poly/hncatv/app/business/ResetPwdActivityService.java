/*
 * Resets a member password behind a cancellable progress dialog, logging in first when the current
 * session cannot be used. resetpwd chooses one of three starts: a direct reset, a
 * CaListLoginService login with the stored request, or a CommonLoginService login. Every request
 * posts to mHandler. There a login success sends the reset, and a reset success returns to
 * LoginActivity. Cancelling the dialog aborts requests tagged TAG and sets canceled, so later
 * replies are ignored.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.ResetPwdService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.ResetPwdActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.ResetPwdRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class ResetPwdActivityService {

	private static final String TAG = ResetPwdActivityService.class.getSimpleName();

	private boolean canceled;

	private ResetPwdActivity activity;
	private ResetPwdRequestInfo info;

	public ResetPwdActivityService(ResetPwdActivity activity, ResetPwdRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	// 会员重置密码
	public void resetpwd() {
		onResetPwdStart();
		// The branches are tested in order. A session that passes isCommonUserLogin is reset
		// directly even if isRealUserLoginTimeout would also hold. Anything matching neither check
		// logs in through CommonLoginService.
		if (HncatvUserUtils.isCommonUserLogin()) {
			new ResetPwdService(activity, info, mHandler).resetpwd().setTag(TAG);
		} else if (HncatvUserUtils.isRealUserLoginTimeout()) {
			// Uses the stored user's own login request rather than getLoginRequestInfo, so this
			// path never falls back to the Anonymous account.
			new CaListLoginService(activity, UserObjectUtils.getUser().getLoginRequestInfo(), mHandler).login().setTag(TAG);
		} else {
			new CommonLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}

	/**
	 * Reuses the stored login request when isLoginRequestInfoOk passes. Otherwise it builds one
	 * from the app version name, OS type, device id and the Anonymous credentials. The local info
	 * hides the reset-request field of the same name.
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


	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once cancelled, replies that still arrive are dropped before any dialog or activity
			// call.
			if (isCanceled())
				return;
			try {
				switch (msg.what) {

				case ResetPwdService.RESETPWD_10001001:
					Log.d(TAG, "handleMessage: ResetPwdService.RESETPWD_10001001://重置密码成功");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, "重置密码成功.");
					// CLEAR_TOP returns to an existing LoginActivity in the task and finishes the
					// screens above it, this reset screen included.
					Intent loginIntent = new Intent(activity, LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(loginIntent);
					break;
				case ResetPwdService.RESETPWD_40001003:
					Log.d(TAG, "handleMessage: ResetPwdService.RESETPWD_40001003://重置密码失改");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, "重置密码失败.");
					break;

				// A lost session is reported as a plain reset failure; no re-login is tried from
				// here.
				case HncatvConstant.USER_NOT_LOGIN:
					Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, "重置密码失败.");
					break;

				case LoginService.LOGIN_10000401:
					Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
					// Follows either login sent by resetpwd. The reset reuses the original info
					// and the same TAG, so cancelling the dialog still reaches it and its reply
					// returns here.
					new ResetPwdService(activity, info, mHandler).resetpwd().setTag(TAG);
					break;
				case LoginService.LOGIN_40000404:
					Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, "重置密码失败.");
					break;
				// 无法连接到网络
				case HncatvConstant.NETWORK_DISABLED:
					Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
					break;
				// 与服务器的连接超时
				case HncatvConstant.CONNECT_TIMEOUT:
					Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					onResetPwdFinish();
					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The cancel listener aborts every request tagged TAG, whether login or reset, and sets
	 * canceled so mHandler drops anything that still comes back.
	 */
	private void onResetPwdStart() {
		// 显示进度框
		HncatvProgressDialogUtil.show(activity, "密码重置中...",

		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
				setCanceled(true);
			}
		});
	}

	public void onResetPwdFinish() {
		// 隐藏进度框
		HncatvProgressDialogUtil.dismiss();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
