/*
 * Places a product order from the goods detail screen. ordergoods shows a cancelable progress
 * dialog, then either sends the order request at once for a real logged-in user or first logs in
 * and orders when login succeeds. Every result comes back as a message on a main-looper handler.
 * Except for login success, each known result dismisses the dialog and either shows a toast or, on
 * success, opens the order screen. When the response says the product is already ordered, the
 * handler instead asks the user whether to renew. All requests carry TAG so that cancelling the
 * dialog can cancel them together.
 */
package com.poly.hncatv.app.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.OrderGoodsService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.GoodsDetailActivity;
import com.poly.hncatv.app.activities.OrderGoodsActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.OrderGoodsRequestInfo;
import com.poly.hncatv.app.beans.OrderGoodsResponseInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class GoodsDetailActivityService02 {
	private static final String TAG = GoodsDetailActivityService02.class
			.getSimpleName();

	private final GoodsDetailActivity activity;
	private final OrderGoodsRequestInfo info;

	/**
	 * Becomes true when the user cancels the progress dialog in onStart; read back only through
	 * isCanceled.
	 */
	private boolean canceled;

	public GoodsDetailActivityService02(final GoodsDetailActivity activity,
			final OrderGoodsRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	/**
	 * onStart runs first so the dialog and its cancel listener exist before any request is tagged
	 * and sent.
	 */
	public void ordergoods() {
		onStart();
		if (HncatvUserUtils.isRealUserLogin()) {
			// Tagging with TAG lets the dialog's cancel listener stop this request through
			// cancelRequestsByTAG.
			new OrderGoodsService(activity, info, mHandler).ordergoods()
					.setTag(TAG);
		} else {
			// Without a real user, the login goes first, using stored or anonymous credentials;
			// the LOGIN_10000401 case then sends the order with the same info.
			new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
		}
	}

	/**
	 * Runs on the main looper so that dialogs, toasts and startActivityForResult run on the UI
	 * thread. Any exception in a case, such as a failed cast of msg.obj, is printed and the
	 * message is dropped.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// The success and awaiting-payment cases behave the same: dismiss, then branch on
				// isOrdered.
				case OrderGoodsService.ORDERGOODS_10001901://商品订购成功
					Log.d(TAG,
							"handleMessage: OrderGoodsService.ORDERGOODS_10001901://商品订购成功");
					onFinish();
					OrderGoodsResponseInfo info1=(OrderGoodsResponseInfo)msg.obj;
					if (isOrdered(info1)) {
						confirmOrderDialog();
					}else{
						Intent intent1=new Intent(activity, OrderGoodsActivity.class);
						intent1.putExtra(OrderGoodsResponseInfo.class.getSimpleName(), info1);
						// The response travels under its class's simple name, and the result
						// returns to the activity with request code ON_RETURN.
						activity.startActivityForResult(intent1, HncatvConstant.ON_RETURN);
					}
					break;
				case OrderGoodsService.ORDERGOODS_10001902://等待支付
					Log.d(TAG,
							"handleMessage: OrderGoodsService.ORDERGOODS_10001902://等待支付");
					onFinish();
					OrderGoodsResponseInfo info2=(OrderGoodsResponseInfo)msg.obj;
					if (isOrdered(info2)) {
						confirmOrderDialog();
					}else{
						Intent intent2=new Intent(activity, OrderGoodsActivity.class);
						intent2.putExtra(OrderGoodsResponseInfo.class.getSimpleName(), info2);
						activity.startActivityForResult(intent2, HncatvConstant.ON_RETURN);
					}
					break;
				case LoginService.LOGIN_10000401://用户登录成功
					Log.d(TAG,
							"handleMessage: LoginService.LOGIN_10000401://用户登录成功");
					// The progress dialog stays up here, because onFinish runs only when the order
					// result arrives.
					new OrderGoodsService(activity, info, mHandler)
							.ordergoods().setTag(TAG);

					break;	
		
				case OrderGoodsService.ORDERGOODS_40001904://商品订购失败
					Log.d(TAG,
							"handleMessage: OrderGoodsService.ORDERGOODS_40001904://商品订购失败");
					onFinish();
					HncatvApplicationUtils.showToastShort(activity, "商品订购失败.");
					break;
				// A failed login is reported to the user with the same toast as a failed order.
				case LoginService.LOGIN_40000404://用户登录失败
					Log.d(TAG,
							"handleMessage: LoginService.LOGIN_40000404://用户登录失败");
					onFinish();
					HncatvApplicationUtils.showToastShort(activity, "商品订购失败.");
					break;
		
				case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
					Log.d(TAG,
							"handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
					onFinish();
					HncatvApplicationUtils.showToastShort(activity, "商品订购失败.");
					break;
		
				case HncatvConstant.NETWORK_DISABLED://无法连接到网络
					Log.d(TAG,
							"handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					onFinish();
					HncatvApplicationUtils
							.showToastShort(activity, activity
									.getString(R.string.app_msg_network_disabled));
					break;
		
				case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
					Log.d(TAG,
							"handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					onFinish();
					HncatvApplicationUtils.showToastShort(activity, activity
							.getString(R.string.app_msg_connect_timeout));
					break;
		
				// Unknown codes are ignored, and the progress dialog is left showing.
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reuses the stored user's login request when isLoginRequestInfoOk passes. Otherwise it builds
	 * a fresh one from the app version, OS type, device id and the anonymous user id and password.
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

	
	/**
	 * 判断是否已订购
	 */
	private boolean isOrdered(OrderGoodsResponseInfo orderGoodsResponseInfo){
		// Only an isorder of "1" after trimming counts: " 1 " gives true and "0" gives false. A
		// null response or null isorder throws, is caught, and yields false.
		try {
			if ("1".equals(orderGoodsResponseInfo.getIsorder().trim())){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void confirmOrderDialog() {//继续开通对话框
		AlertDialog.Builder builer = new AlertDialog.Builder(activity);
		builer.setTitle("已订购提醒");
		builer.setMessage("该商品您已订购，可直接收看，如继续选择开通，则默认为续订，是否继续开通？");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// This sets the flag on the shared request info, so it stays set for any later
					// ordergoods call on this instance.
					info
					.setConfirmed("1");
					activity.orderGoodsConfirmed(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builer.setNegativeButton("取消", null);
		AlertDialog alertDialog = builer.create();
		// Back dismisses the dialog without ordering, but a touch outside does not.
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Cancelling the progress dialog cancels every HTTP request tagged TAG and sets the canceled
	 * flag.
	 */
	public void onStart() {
		HncatvProgressDialogUtil.show(activity, "订单处理中...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 更新取消标志
						HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
						setCanceled(true);
					}
				});
	}

	/**
	 * The dialog is dismissed through the utility, because this class keeps no reference to it.
	 */
	public void onFinish() {
		HncatvProgressDialogUtil.dismiss();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

}
