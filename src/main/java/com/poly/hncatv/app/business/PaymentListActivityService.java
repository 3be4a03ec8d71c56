/*
 * Runs the member payment-record query for PaymentListActivity and routes each server reply back
 * to it on the main thread. paymentlist puts the activity into its loading state, then either
 * queries at once or logs in first. Both requests post to mHandler, so a login success lands in
 * the same switch and sends the query from there. Every other handled reply ends with
 * activity.ensureLayout: the success reply after passing msg.obj to handlePaymentListSuccess, the
 * failures after a toast.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.PaymentListService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.PaymentListActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.PaymentListRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class PaymentListActivityService {

	private static final String TAG = PaymentListActivityService.class.getSimpleName();
	private final PaymentListActivity activity;
	private final PaymentListRequestInfo info;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch the activity
	 * whatever thread the request service posts from. There is no canceled check, so every reply
	 * is acted on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Exceptions are printed and dropped so one bad reply cannot break the looper; a throw
			// inside handlePaymentListSuccess also skips the ensureLayout call after it.
			try {
				switch (msg.what) {

				case PaymentListService.PAYMENTLIST_10002901:
					Log.d(TAG, "handleMessage: PaymentListService.PAYMENTLIST_10002901://查询用户缴费成功");
					activity.handlePaymentListSuccess(msg.obj);
					activity.ensureLayout();
					break;
				case PaymentListService.PAYMENTLIST_40002903:
					Log.d(TAG, "handleMessage: PaymentListService.PAYMENTLIST_40002903://查询用户缴费失败");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, "查询用户交费记录失败.");
					break;
				
				// A lost session is reported as a plain query failure; no fresh login is tried
				// from here.
				case HncatvConstant.USER_NOT_LOGIN:
					Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, "查询用户交费记录失败.");
					break;					
				case LoginService.LOGIN_10000401:
					Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");

					// Reached only after the login sent by paymentlist. The query reuses the
					// original info and the same TAG, and its reply returns to this handler.
					// ensureLayout waits because the query is still pending.
					new PaymentListService(activity, info, mHandler).paymentlist().setTag(TAG);
					break;
				
				case LoginService.LOGIN_40000404:
					Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, "查询用户交费记录失败.");
					break;
				// 无法连接到网络
				case HncatvConstant.NETWORK_DISABLED:
					Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
					break;
				// 与服务器的连接超时
				case HncatvConstant.CONNECT_TIMEOUT:
					Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					activity.ensureLayout();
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

	public PaymentListActivityService(PaymentListActivity activity, PaymentListRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	// 会员缴费列表
	public void paymentlist() {
		
		activity.onPaymentListStart();
		if (HncatvUserUtils.isRealUserLogin()) {

			new PaymentListService(activity, info, mHandler).paymentlist().setTag(TAG);
		} else {

			// Not a real-user login: log in again with getLoginRequestInfo. Its success code
			// 10000401 then starts the query.
			new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}

	/**
	 * Picks the credentials for that login. If isLoginRequestInfoOk passes, the stored user's
	 * request is reused as is. Otherwise a new one is built from the app version name, OS type and
	 * device id plus the Anonymous account. The local info hides the payment-request field of the
	 * same name, so that field is left untouched.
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

}
