/*
 * Loads the product list for the goods list screen. goodslist tells the activity a load is
 * starting, then requests the list directly for a real logged-in user, or logs in first and
 * requests the list when login succeeds. Results arrive on a main-looper handler. In every result
 * case except login success, the handler calls the activity's ensureLayout first. It then either
 * passes the list data to handleGoodsListSuccess or shows a toast matching the failure.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.GoodsListService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.GoodsListActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.GoodsListRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class GoodsListActivityService {

	private static final String TAG = GoodsListActivityService.class
			.getSimpleName();

	private final GoodsListActivity activity;
	/**
	 * The same request info serves both the direct request and the one sent after login.
	 */
	private final GoodsListRequestInfo info;

	public GoodsListActivityService(final GoodsListActivity activity,
			final GoodsListRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	public void goodslist() {
		// The activity is notified before either request goes out; each handled result case, apart
		// from login success, later calls ensureLayout.
		activity.onGoodsListStart();
		if (HncatvUserUtils.isRealUserLogin()) {
			new GoodsListService(activity, info, mHandler).goodslist().setTag(TAG);
		} else {
			// For anonymous or unknown users, the login runs first, and the LOGIN_10000401 case
			// then issues the list request.
			new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}


	/**
	 * Runs on the main looper so the activity's UI methods and toasts run on the UI thread.
	 * Exceptions inside a case are printed and swallowed.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case LoginService.LOGIN_10000401://用户登录成功
					Log.d(TAG,
							"handleMessage: LoginService.LOGIN_10000401://用户登录成功");
					// ensureLayout is skipped here, because the list request's own result case
					// will call it.
					new GoodsListService(activity, info, mHandler)
					.goodslist().setTag(TAG);
					break;	

				case GoodsListService.GOODSLIST_10001501://获取分类商品成功
					Log.d(TAG,
							"handleMessage: GoodsListService.GOODSLIST_10001501://获取分类商品成功");
					// The layout is ensured before the data is handed over, the same order every
					// other case follows.
					activity.ensureLayout();
					
					//服务器发送数据给客户端后，开始显示数据到客户端
					activity.handleGoodsListSuccess(msg.obj);
					break;	
		
				case GoodsListService.GOODSLIST_40001503://获取分类商品失败
					Log.d(TAG,
							"handleMessage: GoodsListService.GOODSLIST_40001503://获取分类商品失败");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity,
							"获取分类商品失败.");
					break;
		
				// A failed login shows the same message string as the generic list failure and
				// USER_NOT_LOGIN.
				case LoginService.LOGIN_40000404://用户登录失败
					Log.d(TAG,
							"handleMessage: LoginService.LOGIN_40000404://用户登录失败");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, activity
							.getString(R.string.getInfo_onFailure_two));
					break;
		
				case GoodsListService.GOODSLIST_40001501://消息参数错误
					Log.d(TAG,
							"handleMessage: GoodsListService.GOODSLIST_40001503://消息参数错误");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity,
							activity.getString(R.string.getInfo_onFailure_one));
					break;
		
				case GoodsListService.GOODSLIST_40001502://获取分类商品失败
					Log.d(TAG,
							"handleMessage: GoodsListService.GOODSLIST_40001503://获取分类商品失败");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity,
							activity.getString(R.string.getInfo_onFailure_two));
					break;
		
				case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
					Log.d(TAG,
							"handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, activity
							.getString(R.string.getInfo_onFailure_two));
					break;
		
				case HncatvConstant.NETWORK_DISABLED://无法连接到网络
					Log.d(TAG,
							"handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					activity.ensureLayout();
					HncatvApplicationUtils
							.showToastShort(activity, activity
									.getString(R.string.app_msg_network_disabled));
					break;
		
				case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
					Log.d(TAG,
							"handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					activity.ensureLayout();
					HncatvApplicationUtils.showToastShort(activity, activity
							.getString(R.string.app_msg_connect_timeout));
					break;
		
				// Unrecognised codes neither call ensureLayout nor show a toast.
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Prefers the stored user's login request when isLoginRequestInfoOk passes. Otherwise it
	 * assembles one from the app version, OS type, device id and the anonymous credentials.
	 */
	private LoginRequestInfo getLoginRequestInfo() {
		LoginRequestInfo info;
		if (HncatvUserUtils.isLoginRequestInfoOk()) {
			info = UserObjectUtils.getUser().getLoginRequestInfo();
		} else {
			info = new LoginRequestInfo();
			info.setAppvsn(SteelApplicationUtil
					.getAppVersionName(HncatvApplication.getApplication()));
			info.setOstype(HncatvRequestParamUtils
					.getOstype(HncatvApplication.getApplication()));
			info.setDid(DeviceRegResponseInfoUtils.getDid());
			info.setUserid(Anonymous.getUserid());
			info.setUserpwd(Anonymous.getUserpwd());
		}
		return info;
	}

}
