/*
 * Checks for an app upgrade, registering the device first when it is not yet registered, and
 * relays the result to the caller's handler. appupgrade either sends the upgrade request at once
 * or sends a device registration; when that succeeds, the handler writes the device id into the
 * request info and then sends the upgrade request. The private main-thread handler forwards
 * upgrade results unchanged, keeps the payload for the two upgrade-available codes, and reports a
 * failed registration as APPUPGRADE_40000203.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.AppUpgradeService;
import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

public class CommonAppUpgradeService {

    private static final String TAG = CommonAppUpgradeService.class.getSimpleName();
    private final Context context;
    private final Handler handler;
    /**
     * This is the caller's own object, not a copy, and its device id is overwritten after a
     * successful registration.
     */
    private final AppUpgradeRequestInfo info;
    /**
     * Applied to both requests. Set it before appupgrade, since it is read when each request is
     * created.
     */
    private String tag;

    public CommonAppUpgradeService(Context context, AppUpgradeRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public void appupgrade() {
        /* 第一步：判断设备是否已经注册 */
        if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
            /* 第二步：应用升级 */
            new AppUpgradeService(context, info, mHandler).appupgrade().setTag(getTag());
        } else {
            /* 第一步：如果设备没有注册，则进行设备注册 */
            new DeviceRegService(context, mHandler).deviceReg().setTag(getTag());
        }
    }

    /**
     * A new Message is obtained for the caller instead of forwarding msg, because the looper
     * recycles msg once handleMessage returns.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case AppUpgradeService.APPUPGRADE_10000201:
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000201://已经是最新版本");
                        handler.sendEmptyMessage(AppUpgradeService.APPUPGRADE_10000201);
                        break;
                    case AppUpgradeService.APPUPGRADE_10000202:
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000202://兼容升级最新版本");
                        handler.sendMessage(handler.obtainMessage(AppUpgradeService.APPUPGRADE_10000202, msg.obj));
                        break;
                    case AppUpgradeService.APPUPGRADE_10000203:
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000203://强制升级最新版本");
                        handler.sendMessage(handler.obtainMessage(AppUpgradeService.APPUPGRADE_10000203, msg.obj));
                        break;
                    case AppUpgradeService.APPUPGRADE_40000203:
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_40000203://应用软件升级失败");
                        handler.sendEmptyMessage(AppUpgradeService.APPUPGRADE_40000203);
                        break;
                    case DeviceRegService.DEVICEREG_10000101:
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
                        // The device id must be set before the upgrade request is built, since the
                        // request info was prepared before the device was registered.
                        info.setDid(DeviceRegResponseInfoUtils.getDid());
                        new AppUpgradeService(context, info, mHandler).appupgrade().setTag(getTag());
                        break;
                    case DeviceRegService.DEVICEREG_40000102:
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
                        // The caller cannot tell a registration failure from an upgrade failure,
                        // because both arrive as APPUPGRADE_40000203.
                        handler.sendEmptyMessage(AppUpgradeService.APPUPGRADE_40000203);
                        break;
                    case HncatvConstant.NETWORK_DISABLED:
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT:
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
