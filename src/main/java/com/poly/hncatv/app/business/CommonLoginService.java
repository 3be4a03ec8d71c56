/*
 * Logs a user in, registering the device first when it is not yet registered, and reduces the
 * result codes of those two steps to a few codes posted as empty messages to the caller's handler.
 * login() chooses the first step, and both services report back to the private mHandler. mHandler
 * chains a registration success into a login that carries the new did, and forwards every other
 * handled code. A failed registration, wrong credentials and a failed login all reach the caller
 * as LOGIN_40000404. A successful login and a login with no bound smart card both arrive as
 * LOGIN_10000401.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

public class CommonLoginService {

    private static final String TAG = CommonLoginService.class.getSimpleName();

    private final Context context;

    private final LoginRequestInfo info;

    /**
     * The caller's handler is used only through sendEmptyMessage, so a result code is the only
     * thing this class passes back.
     */
    private final Handler handler;

    public CommonLoginService(Context context, LoginRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public CommonLoginService login() {
        //已注册,则直接进行登录操作
        if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
            // getTag() is read as each request is built, so a tag set on the returned object after
            // login() applies only to requests started later, such as the login that follows
            // registration.
            new LoginService(context, info, mHandler).login().setTag(getTag());
        }
        //未注册,则先进行设备注册操作
        else {
            new DeviceRegService(context, mHandler).deviceReg().setTag(getTag());
        }
        return this;
    }

    /**
     * Bound to the main looper, so results are handled on the UI thread whichever thread posts
     * them. As a field initializer it runs before the constructor body, but it reads context, info
     * and handler only when a message arrives.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Codes not listed here are dropped, and the caller gets no message for them.
                switch (msg.what) {
                    case DeviceRegService.DEVICEREG_10000101://设备注册成功
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
                        // The did from the fresh registration must be stored in info before the
                        // login request is built, because that same info object is what gets sent.
                        info.setDid(DeviceRegResponseInfoUtils.getDid());
                        new LoginService(context, info, mHandler).login().setTag(getTag());
                        break;
                    case LoginService.LOGIN_10000401://用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                        break;
                    case LoginService.LOGIN_10000402://未绑定智能卡
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000402://未绑定智能卡");
                        // A login with no bound smart card is passed on as a plain success, so the
                        // caller cannot tell the two cases apart.
                        handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                        break;
                    case LoginService.LOGIN_40000402://用户名或密码错误
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000402://用户名或密码错误");
                        // Wrong credentials are reported with the same generic failure code as a
                        // registration failure or a failed login.
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case DeviceRegService.DEVICEREG_40000102://设备注册失败
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case LoginService.LOGIN_40000404://用户登录失败
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                        break;

                }
            } catch (Exception e) {
                // An exception while handling is only printed, so the caller gets no message for
                // that result.
                e.printStackTrace();
            }
        }
    };

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

}
