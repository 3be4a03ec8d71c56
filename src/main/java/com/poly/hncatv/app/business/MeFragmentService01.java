/*
 * Checks for an app upgrade from the Me page and routes the result back to MeFragment. appupgrade
 * passes the fragment's host activity, the request info and mHandler to CommonAppUpgradeService
 * under this class's TAG. The outcome codes arrive on mHandler on the main thread. Both the
 * compatible and the forced upgrade codes store the AppUpgradeResponseInfo from msg.obj on the
 * fragment before calling fragment.appUpgrade. The up-to-date, failure, network and timeout codes
 * only show a toast.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.AppUpgradeService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.fragments.MeFragment;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

/**
 * “我的”页面升级信息接口业务处理。
 */
public class MeFragmentService01 {

    private static final String TAG = MeFragmentService01.class.getSimpleName();

    private MeFragment fragment;
    private AppUpgradeRequestInfo info;

    public MeFragmentService01(MeFragment fragment, AppUpgradeRequestInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void appupgrade() {
        // The fragment's host activity, not the fragment itself, is the context given to the
        // service.
        CommonAppUpgradeService service = new CommonAppUpgradeService(fragment.getActivity(), info, mHandler);
        service.setTag(TAG);
        service.appupgrade();
    }

    /**
     * Bound to the main looper, so toasts and fragment calls run on the UI thread. Exceptions in
     * any branch, such as a failed cast of msg.obj, are printed and swallowed, and unknown codes
     * are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case AppUpgradeService.APPUPGRADE_10000201://已经是最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000201://已经是最新版本");
                        HncatvApplicationUtils.showToastShort(fragment, "当前已是最新版本.");
                        break;
                    case AppUpgradeService.APPUPGRADE_10000202://兼容升级最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000202://兼容升级最新版本");
                        // The setter runs first so the response is already stored on the fragment
                        // when appUpgrade is called.
                        fragment.setAppUpgradeResponseInfo((AppUpgradeResponseInfo) msg.obj);
                        fragment.appUpgrade();
                        break;
                    // Forced and compatible upgrades are handled identically in this handler.
                    case AppUpgradeService.APPUPGRADE_10000203://强制升级最新版本
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_10000203://强制升级最新版本");
                        fragment.setAppUpgradeResponseInfo((AppUpgradeResponseInfo) msg.obj);
                        fragment.appUpgrade();
                        break;
                    case AppUpgradeService.APPUPGRADE_40000203://应用软件升级失败
                        Log.d(TAG, "handleMessage: AppUpgradeService.APPUPGRADE_40000203://应用软件升级失败");
                        HncatvApplicationUtils.showToastShort(fragment, "检查更新失败.");
                        break;
                    // Network and timeout messages come from string resources, while the
                    // up-to-date and failure texts are literals.
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
