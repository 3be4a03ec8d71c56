/*
 * Registers a user behind a cancellable progress dialog, first activating the device when it is
 * not yet registered. userRegister shows the dialog and sends either the user registration or the
 * device registration; both post to mHandler. A device success there copies the new device id into
 * info and then sends the user registration. Cancelling the dialog aborts requests tagged TAG and
 * sets canceled, after which mHandler ignores all messages. Each handled result other than a
 * device success dismisses the dialog.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.InterfaceService.UserRegService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.RegisterActivity;
import com.poly.hncatv.app.beans.UserRegisterRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;

/**
 * 用户注册业务
 */
public class RegisterActivityService {

	private static final String TAG = RegisterActivityService.class.getSimpleName();

	private boolean canceled;
	private RegisterActivity activity;
	private UserRegisterRequestInfo info;

	public RegisterActivityService(RegisterActivity activity, UserRegisterRequestInfo info) {
		this.activity = activity;
		this.info = info;
	}

	// 用户注册
	public void userRegister() {
		onStart();

		if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
			// 设备已激活注册，直接进行用户注册
			new UserRegService(activity, info, mHandler).userRegister().setTag(TAG);
		} else {
			// 设备未激活，进行设备激活注册
			new DeviceRegService(activity, mHandler).deviceReg().setTag(TAG);
		}
	}

	/**
	 * Although declared after userRegister, this field is initialised when the object is built, so
	 * it exists before any request is sent with it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After the dialog is cancelled, replies that slip past cancelRequestsByTAG are
			// dropped here without touching the dialog or the activity.
			if (isCanceled())
				return;
			try {
				switch (msg.what) {

				case UserRegService.USERREG_10000701:
					Log.d(TAG, "handleMessage: UserRegService.USERREG_10000701://用户注册成功");
					HncatvApplicationUtils.showToastShort(activity, "用户注册成功.");
					// 跳转到主页面
					onFinish();
					Intent homeIntent = new Intent(activity, HncatvActivity.class);
					// The extra is keyed by HncatvActivity's simple class name. With
					// FLAG_ACTIVITY_CLEAR_TOP, an existing HncatvActivity in the task is brought
					// forward and the screens above it, this one included, are finished.
					homeIntent.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(homeIntent);
					break;
				case UserRegService.USERREG_40000702:
					Log.d(TAG, "handleMessage: UserRegService.USERREG_40000702://已经注册错误");
					HncatvApplicationUtils.showToastShort(activity, "该用户名已经注册.");
					onFinish();
					break;
				case UserRegService.USERREG_40000706:
					Log.d(TAG, "handleMessage: UserRegService.USERREG_40000706://用户注册失败");
					HncatvApplicationUtils.showToastShort(activity, "用户注册失败.");
					onFinish();
					break;

				case DeviceRegService.DEVICEREG_10000101:
					Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
					// The device id exists only after device registration, so it must be written
					// into info before the user registration is sent.
					info.setDid(DeviceRegResponseInfoUtils.getDid());

					new UserRegService(activity, info, mHandler).userRegister().setTag(TAG);
					break;
				case DeviceRegService.DEVICEREG_40000102:
					Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
					HncatvApplicationUtils.showToastShort(activity, "用户注册失败.");
					onFinish();
					break;

				// 无法连接到网络
				case HncatvConstant.NETWORK_DISABLED:
					Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
					onFinish();
					break;
				// 与服务器的连接超时
				case HncatvConstant.CONNECT_TIMEOUT:
					Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
					onFinish();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void onStart() {
		// 显示进度框
		HncatvProgressDialogUtil.show(activity, "用户注册中...",

		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Every request in this flow carries TAG, so this stops whichever step is in
				// flight, device or user registration.
				HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
				setCanceled(true);
			}
		});
	}

	public void onFinish() {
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
