/*
 * Asks the server whether the app needs an upgrade and hands the answer to MainActivity.
 * appupgrade() sends one request whose result codes reach a main-thread Handler. The Handler calls
 * one activity callback per outcome: failure, forced upgrade, compatible upgrade or already up to
 * date.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.AppUpgradeService;
import com.poly.hncatv.app.activities.MainActivity;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.utils.HncatvConstant;

public class MainActivityService01 {
    private static final String TAG = MainActivityService01.class.getSimpleName();

    private MainActivity activity;

    private AppUpgradeRequestInfo info;

    public MainActivityService01(MainActivity activity, AppUpgradeRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void appupgrade() {
        // Each call creates a new service that reports to this instance's Handler and is tagged
        // with this class name before the request is sent.
        CommonAppUpgradeService appUpgradeService = new CommonAppUpgradeService(activity, info, mHandler);
        appUpgradeService.setTag(TAG);
        appUpgradeService.appupgrade();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    /* AppUpgradeService 接口的错误代码 */
                    case AppUpgradeService.APPUPGRADE_40000203:// 应用软件升级失败
                        // Upgrade failure, no network and connection timeout all end in
                        // handleAppUpgradeFailed(), so the activity cannot tell them apart.
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_40000203://应用软件升级失败");
                        activity.handleAppUpgradeFailed();
                        break;
                    /* 系统的错误代码 */
                    case HncatvConstant.NETWORK_DISABLED: // NETWORK_DISABLED 无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.handleAppUpgradeFailed();
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT: // CONNECT_TIMEOUT 与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.handleAppUpgradeFailed();
                        break;
                    /* 成功的响应代码 */
                    case AppUpgradeService.APPUPGRADE_10000203:// 强制升级最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000203://强制升级最新版本");
                        // The response is stored before the callback runs. If msg.obj is not an
                        // AppUpgradeResponseInfo, the cast throws, the catch prints it and no
                        // callback runs.
                        activity.setAppUpgradeResponseInfo((AppUpgradeResponseInfo) msg.obj);
                        activity.handleAppUpgradeForce();
                        break;
                    case AppUpgradeService.APPUPGRADE_10000202:// 兼容升级最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000202://兼容升级最新版本");
                        activity.setAppUpgradeResponseInfo((AppUpgradeResponseInfo) msg.obj);
                        activity.handleAppUpgradeCompatible();
                        break;
                    case AppUpgradeService.APPUPGRADE_10000201:// 已经是最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000201://已经是最新版本");
                        // Nothing is stored for the up-to-date case; only the callback runs.
                        activity.handleAppUpgradeIsNewVersion();
                        break;
                    // Unlisted codes trigger no callback, so the activity is never told of them.
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
