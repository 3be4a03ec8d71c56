/*
 * Drives the login screen's sign-in: it registers the device first when needed, logs in, fetches
 * the smart card list and then opens HncatvActivity. login() shows a cancellable progress dialog
 * and sends the first request. Each later request is sent from the main-thread Handler once the
 * previous one succeeds, giving the chain device registration, login, card list. Cancelling the
 * dialog cancels requests tagged TAG and sets the canceled flag, after which the Handler drops
 * every message. Terminal codes close the dialog through onFinish(); intermediate ones leave it
 * showing.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.CaListService;
import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class LoginActivityService {
    private static final String TAG = LoginActivityService.class.getSimpleName();

    /**
     * Set by the dialog's cancel listener; while true, mHandler ignores every message. This class
     * never sets it back to false, so after one cancel this instance stays muted unless
     * setCanceled(false) is called.
     */
    private boolean canceled;

    private LoginActivity activity;

    /**
     * The caller's own object; the device registration success case writes the new device id into
     * it before sending the login.
     */
    private LoginRequestInfo info;

    public LoginActivityService(LoginActivity activity, LoginRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * The dialog is shown before any request so even the first one can be cancelled. On an
     * unregistered device the login is deferred: the registration result reaches mHandler, which
     * fills in the did and then sends the login.
     */
    public void login() {
        onStart();

        if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
            new LoginService(activity, info, mHandler).login().setTag(TAG);
        } else {
            new DeviceRegService(activity, mHandler).deviceReg().setTag(TAG);
        }
    }

    public void onStart() {
        HncatvProgressDialogUtil.show(activity, "登录中...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Requests are cancelled before the flag is set, and the flag also drops any
                // response already queued on the main looper. Because TAG is the class's simple
                // name, the cancel matches requests from any instance of this class.
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                setCanceled(true);
            }
        });
    }

    public void onFinish() {
        // Only dismisses the dialog; the canceled flag and pending requests are untouched.
        HncatvProgressDialogUtil.dismiss();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked before the switch, so responses arriving after a cancel neither show toasts
            // nor start the next request or activity.
            if (!isCanceled()) {
                try {
                    switch (msg.what) {
                        /* DeviceRegService 接口的错误代码 */
                        case DeviceRegService.DEVICEREG_40000102:// 设备注册失败
                            // Each failure case shows a toast and closes the dialog, ending the
                            // chain. Most show the generic login-failed text; wrong credentials
                            // and the two network cases have their own.
                            Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
                            HncatvApplicationUtils.showToastShort(activity, "用户登录失败.");
                            onFinish();
                            break;
                        /* LoginService 接口的错误代码 */
                        case LoginService.LOGIN_40000402:// 用户名或密码错误
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_40000402://用户名或密码错误");
                            HncatvApplicationUtils.showToastShort(activity, "用户名或密码错误.");
                            onFinish();
                            break;
                        case LoginService.LOGIN_40000404:// 用户登录失败
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                            HncatvApplicationUtils.showToastShort(activity, "用户登录失败.");
                            onFinish();
                            break;
                        /* CaListService 接口的错误代码 */
                        case CaListService.CACARDLIST_40002401:// 消息参数错误
                        case CaListService.CACARDLIST_40002402:// 获取智能卡列表失败
                        case CaListService.CACARDLIST_40002403:// 获取智能卡列表失败
                            // The three card-list codes fall into one branch, so a parameter error
                            // and a list failure are both reported as a login failure, even though
                            // the login itself succeeded.
                            Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                            HncatvApplicationUtils.showToastShort(activity, "用户登录失败.");
                            onFinish();
                            break;
                        /* 系统的错误代码 */
                        case HncatvConstant.USER_NOT_LOGIN:// 系统已经退出,需要重新登录
                            Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                            HncatvApplicationUtils.showToastShort(activity, "用户登录失败.");
                            onFinish();
                            break;
                        case HncatvConstant.NETWORK_DISABLED: // NETWORK_DISABLED 无法连接到网络
                            Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                            onFinish();
                            break;
                        case HncatvConstant.CONNECT_TIMEOUT: // CONNECT_TIMEOUT 与服务器的连接超时
                            Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                            onFinish();
                            break;
                        /* 成功的响应代码 */
                        case CaListService.CACARDLIST_10002401:// 获取智能卡列表成功
                            Log.d(TAG, "handleMessage: CaListService.CACARDLIST_10002401://获取智能卡列表成功");
                            // The dialog is closed before navigating. The extra value
                            // replaceHomeFragment is put under the activity's simple name as key.
                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                            // HncatvActivity in the task.
                            onFinish();
                            Intent intent_10002401 = new Intent(activity, HncatvActivity.class);
                            intent_10002401.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
                            intent_10002401.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent_10002401);
                            break;
                        case LoginService.LOGIN_10000402:// 未绑定智能卡
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_10000402://未绑定智能卡");
                            // A user with no bound smart card still gets in. Navigation is the
                            // same as for card-list success, but no card list is requested.
                            onFinish();
                            Intent intent_10000402 = new Intent(activity, HncatvActivity.class);
                            intent_10000402.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
                            intent_10000402.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent_10000402);
                            break;
                        case LoginService.LOGIN_10000401:// 用户登录成功
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                            // Intermediate step: the dialog stays open. The card list is requested
                            // for the user id read from HncatvUserUtils, not from info.
                            CaListRequestInfo caListRequestInfo = new CaListRequestInfo();
                            caListRequestInfo.setUserid(HncatvUserUtils.getUserid());
                            new CaListService(activity, caListRequestInfo, mHandler).cacardList().setTag(TAG);
                            break;
                        case DeviceRegService.DEVICEREG_10000101:// 设备注册成功
                            Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
                            // The did must be copied into info before logging in so the login
                            // request carries it; logging in first would send whatever did info
                            // held before.
                            info.setDid(DeviceRegResponseInfoUtils.getDid());
                            new LoginService(activity, info, mHandler).login().setTag(TAG);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
