/*
 * Fetches goods details for GoodsDetailActivity and routes the outcome back to it through a
 * main-looper handler. goodsdetail either queries directly or starts a CaListLoginService login
 * whose success case in mHandler sends the query; both requests are tagged TAG and report to
 * mHandler. On success, msg.obj goes to handleGoodsDetailSuccess; each listed failure code calls
 * handlegoodsdetailFailed and then shows a toast. There is no progress dialog and no canceled
 * flag, so no cancel check sits in front of the switch.
 */
package com.poly.hncatv.app.business;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.GoodsDetailService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.GoodsDetailActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

/**
 * Loads goods details for GoodsDetailActivity, logging in with getLoginRequestInfo first when no
 * real user session exists.
 */
public class GoodsDetailActivityService01 {

	private static final String TAG = GoodsDetailActivityService01.class.getSimpleName();

	/**
	 * Final and fixed at construction; the same info object is used whether the query goes out
	 * directly or after a login.
	 */
	private final GoodsDetailActivity activity;
	private final GoodsDetailRequestInfo info;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			try {

				// Every failure case first tells the activity and then toasts.
				// GOODSDETAIL_40001701 uses getInfo_onFailure_one, GOODSDETAIL_40001703 a literal
				// message, and the timeout and network cases their own strings; the rest use
				// getInfo_onFailure_two.
				switch (msg.what) {
				case LoginService.LOGIN_10000401:// 用户登录成功
					Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");

					// Reuses mHandler and TAG, so the detail result comes back to this same
					// switch.
					new GoodsDetailService(activity, info, mHandler).goodsdetail().setTag(TAG);
					break;

				case LoginService.LOGIN_40000404:// 用户登录失败
					Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
					break;

				case GoodsDetailService.GOODSDETAIL_10001701:// 查询商品详情成功
					Log.d(TAG, "handleMessage: GoodsDetailService.GOODSDETAIL_10001701://查询商品详情成功");

					// msg.obj is passed to the activity as posted by GoodsDetailService; no cast
					// or check is done here.
					activity.handleGoodsDetailSuccess(msg.obj);
					break;

				case GoodsDetailService.GOODSDETAIL_40001701:// 消息参数错误
					Log.d(TAG, "handleMessage: GoodsDetailService.GOODSDETAIL_40001703:/消息参数错误");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_one));
					break;

				case GoodsDetailService.GOODSDETAIL_40001702:// 查询商品详情失败
					Log.d(TAG, "handleMessage: GoodsDetailService.GOODSDETAIL_40001703://查询商品详情失败");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
					break;

				case GoodsDetailService.GOODSDETAIL_40001703:// 查询商品详情失败
					Log.d(TAG, "handleMessage: GoodsDetailService.GOODSDETAIL_40001703://查询商品详情失败");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, "查询商品详情失败.");
					break;

				case HncatvConstant.USER_NOT_LOGIN:// 系统已经退出,需要重新登录
					Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
					break;

				case HncatvConstant.CONNECT_TIMEOUT:// 与服务器的连接超时
					Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
					break;

				case HncatvConstant.NETWORK_DISABLED:// 无法连接到网络
					Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");

					activity.handlegoodsdetailFailed();

					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
					break;
				}

			} catch (Exception e) {
				// Exceptions from the activity callbacks or toasts are printed and swallowed,
				// keeping the main thread alive.
				e.printStackTrace();
			}
		}
	};

	public GoodsDetailActivityService01(GoodsDetailActivity activity, GoodsDetailRequestInfo info) {

		this.activity = activity;
		this.info = info;
	}

	/**
	 * No dialog is shown here; isRealUserLogin alone decides between the direct query and a login
	 * followed by the query.
	 */
	public void goodsdetail() {
		if (HncatvUserUtils.isRealUserLogin()) {

			/** 查询商品详情 */
			new GoodsDetailService(activity, info, mHandler).goodsdetail().setTag(TAG);

		} else {
			/** 用户先登录，然后立即查询商品详情 */
			new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}

	/**
	 * Prefers the stored user's login request when isLoginRequestInfoOk accepts it; otherwise
	 * fills a new one with the app version name, OS type, device id and the Anonymous user id and
	 * password.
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
