/*
 * Runs a smart-card unbind request for DefaultCaActivity behind a cancelable progress dialog, and
 * logs in first when no real user session exists. cancelbindca shows the dialog, then either sends
 * the unbind request or starts a login whose success case in mHandler sends it. mHandler runs on
 * the main looper and turns each result code into a dialog dismissal, a toast and activity
 * callbacks. The canceled flag links the dialog's cancel listener to the handler: once it is set,
 * every later message is dropped.
 */
package com.poly.hncatv.app.business;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.CancelBindCaService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.CancelBindCaRequestInfo;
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

public class DefaultCaActivityService03 {

	/**
	 * Tags every request this class starts, so the dialog's cancel listener can abort all of them
	 * with one cancelRequestsByTAG call.
	 */
	private static final String TAG = DefaultCaActivityService03.class.getSimpleName();

	/**
	 * Set by the progress dialog's cancel listener; while true, handleMessage ignores every
	 * result, including ones posted before the HTTP requests were aborted.
	 */
	private boolean canceled;

	private DefaultCaActivity activity;
	private CancelBindCaRequestInfo info;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (!isCanceled()) {

				try {

					// Login success is the one case that leaves the dialog up, because the unbind
					// request still has to run; every other listed code is terminal and dismisses
					// the dialog first.
					switch (msg.what) {
					case LoginService.LOGIN_10000401:// 用户登录成功
						Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");

						/** 用户解绑智能卡 */
						// Uses the same handler and tag as the login, so its result returns to
						// this switch and cancelRequestsByTAG can still stop it.
						new CancelBindCaService(activity, info, mHandler).cancelbindca().setTag(TAG);
						break;

					case LoginService.LOGIN_40000404:// 用户登录失败
						Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");

						onCancelBindCaFinish();

						HncatvApplicationUtils.showToastShort(activity, "用户解绑智能卡失败.");
						break;

					case CancelBindCaService.CANCELBINDCA_10002801:// 用户解绑智能卡成功
						Log.d(TAG, "handleMessage: CancelBindCaService.CANCELBINDCA_10002801://用户解绑智能卡成功");

						// Dismisses before notifying the activity, so the dialog is already gone
						// even if a later callback throws into the catch below.
						onCancelBindCaFinish();

						activity.handleCancelBindCaSuccess();

						HncatvApplicationUtils.showToastShort(activity, "用户解绑智能卡成功.");

						activity.setCancelBindCaSuccess(true);
						break;

					case CancelBindCaService.CANCELBINDCA_40002803:// 用户解绑智能卡失败
						Log.d(TAG, "handleMessage: CancelBindCaService.CANCELBINDCA_40002803://用户解绑智能卡失败");

						onCancelBindCaFinish();

						HncatvApplicationUtils.showToastShort(activity, "用户解绑智能卡失败.");
						break;

					case HncatvConstant.USER_NOT_LOGIN:// 系统已经退出,需要重新登录
						Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");

						onCancelBindCaFinish();

						HncatvApplicationUtils.showToastShort(activity, "用户解绑智能卡失败.");
						break;

					case HncatvConstant.CONNECT_TIMEOUT:// 与服务器的连接超时
						Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");

						onCancelBindCaFinish();

						HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
						break;

					case HncatvConstant.NETWORK_DISABLED:// 无法连接到网络
						Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");

						onCancelBindCaFinish();

						HncatvApplicationUtils.showToastShort(activity,
								activity.getString(R.string.app_msg_network_disabled));
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public DefaultCaActivityService03(DefaultCaActivity activity, CancelBindCaRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	/**
	 * Shows the dialog before dispatching, so either path can be canceled; isRealUserLogin decides
	 * whether the unbind goes out now or after a login round trip through the LOGIN_10000401 case.
	 */
	public void cancelbindca() {

		onCancelBindCaStart();

		if (HncatvUserUtils.isRealUserLogin()) {

			/** 用户解绑智能卡 */
			new CancelBindCaService(activity, info, mHandler).cancelbindca().setTag(TAG);

		} else {
			/** 用户先登录，然后再解绑 */
			new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}

	/**
	 * Reuses the stored user's login request when isLoginRequestInfoOk accepts it; otherwise
	 * builds one from the app version name, OS type, registered device id and the Anonymous user
	 * id and password.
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
	 * The cancel listener aborts the requests tagged TAG and also sets canceled, because a
	 * response already posted to mHandler would otherwise still be handled.
	 */
	private void onCancelBindCaStart() {

		HncatvProgressDialogUtil.show(activity, "智能卡解绑中...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
				setCanceled(true);
			}
		});
	}

	/**
	 * Called from every terminal case of mHandler.
	 */
	public void onCancelBindCaFinish() {

		HncatvProgressDialogUtil.dismiss();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

}
