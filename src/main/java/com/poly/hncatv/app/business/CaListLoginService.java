/*
 * Runs the steps needed before an authorised request and reduces their many result codes to a few
 * for the caller's handler. If the device is not registered it registers it, copies the new device
 * id into info and then logs in. After login, a real user also gets a card-list request, and that
 * result decides the reply. Success, an unbound card and card-list success all become
 * LOGIN_10000401. Other failures become LOGIN_40000404, while network-disabled and timeout codes
 * are passed through unchanged.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.CaListService;
import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class CaListLoginService {
    /**
     * Read through getTag whenever an inner request starts. The first request takes the value held
     * when login runs, so a tag set afterwards applies only to requests started from mHandler.
     */
    private String tag;
    private static final String TAG = CaListLoginService.class.getSimpleName();
    private final Context context;
    private final LoginRequestInfo info;
    /**
     * The caller's handler, which receives only the reduced set of codes sent from mHandler.
     */
    private final Handler handler;

    public CaListLoginService(Context context, LoginRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Returns this so the caller can chain setTag.
     */
    public CaListLoginService login() {
        if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
            new LoginService(context, info, mHandler).login().setTag(this.getTag());
        } else {
            new DeviceRegService(context, mHandler).deviceReg().setTag(this.getTag());
        }
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Receives results from DeviceRegService, LoginService and CaListService, because each is
     * given this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case DeviceRegService.DEVICEREG_40000102://设备注册失败
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
                        // Registration failure is reported to the caller as a login failure.
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case DeviceRegService.DEVICEREG_10000101://设备注册成功
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
                        // info may have been built before registration, so the new device id is
                        // copied in before logging in.
                        info.setDid(DeviceRegResponseInfoUtils.getDid());
                        new LoginService(context, info, mHandler).login().setTag(getTag());
                        break;
                    case LoginService.LOGIN_10000401://用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        if (HncatvUserUtils.isRealUserLogin()) {
                            CaListRequestInfo caListRequestInfo = new CaListRequestInfo();
                            caListRequestInfo.setUserid(HncatvUserUtils.getUserid());
                            // The card-list request carries only the user id; its result is mapped
                            // further down.
                            new CaListService(context, caListRequestInfo, mHandler).cacardList().setTag(getTag());
                        } else {
                            // A login that is not a real user reports success at once, without any
                            // card-list check.
                            handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                        }
                        break;
                    case LoginService.LOGIN_10000402://未绑定智能卡
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000402://未绑定智能卡");
                        // An unbound card still counts as success for the caller.
                        handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                        break;
                    case LoginService.LOGIN_40000402://用户名或密码错误
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000402://用户名或密码错误");
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case LoginService.LOGIN_40000404://用户登录失败
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case CaListService.CACARDLIST_40002401://消息参数错误
                    case CaListService.CACARDLIST_40002402://获取智能卡列表失败
                    case CaListService.CACARDLIST_40002403://获取智能卡列表失败
                        // All three card-list failure codes collapse into one login failure.
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                    case CaListService.CACARDLIST_10002401://获取智能卡列表成功
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_10002401://获取智能卡列表成功");
                        // Card-list success is reported as login success, so callers handle only
                        // login-level codes.
                        handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                        break;
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                        break;
                    case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        // A logged-out session becomes a login failure rather than being passed
                        // through.
                        handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
