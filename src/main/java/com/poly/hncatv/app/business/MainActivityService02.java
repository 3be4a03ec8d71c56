/*
 * Downloads an upgrade package for MainActivity and opens the installer for it, falling back to
 * refetching boot info on each failure or cancel. appupdate builds a horizontal progress dialog
 * sized from the response's appsize, then hands the activity, the response, the dialog and
 * mHandler to CommonAppUpdateService under this class's TAG. Outcomes come back as messages to
 * mHandler on the main thread: the network, timeout, download-failure and abort codes call
 * activity.bootInfo, while the success code carries the downloaded File into installApk.
 * Cancelling the dialog cancels requests under the same TAG and then also calls bootInfo.
 */
package com.poly.hncatv.app.business;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DownloadFileService;
import com.poly.hncatv.app.activities.MainActivity;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.views.HncatvDownloadProgressDialog;

import java.io.File;

/**
 * 升级包下载及安装。
 */
public class MainActivityService02 {

    /**
     * Passed to setTag in appupdate and to cancelRequestsByTAG in the cancel listener, so it links
     * a dialog cancel to the requests started here.
     */
    private static final String TAG = MainActivityService02.class.getSimpleName();

    private MainActivity activity;
    private AppUpgradeResponseInfo info;

    public MainActivityService02(MainActivity activity, AppUpgradeResponseInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void appupdate() {
        // The dialog is built before the service exists, so its max and cancel behaviour are fixed
        // from info at this moment.
        CommonAppUpdateService service = new CommonAppUpdateService(activity, info, getDownloadProgressDialog(), mHandler);
        service.setTag(TAG);
        service.appupdate();
    }

    /**
     * Bound to the main looper, so each branch runs on the UI thread and may touch the activity
     * and show toasts directly. Any exception in a branch, such as a failed cast of msg.obj on the
     * success code, is printed and swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.bootInfo();//重新获取开机信息
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.bootInfo();//重新获取开机信息
                        break;
                    case DownloadFileService.DOWNLOADFILE_40000205://下载失败
                        Log.d(TAG, "handleMessage: DownloadFileService.DOWNLOADFILE_40000205://下载失败");
                        HncatvApplicationUtils.showToastShort(activity, "下载安装包失败.");
                        activity.bootInfo();//重新获取开机信息
                        break;
                    case CommonAppUpdateService.APPUPDATE_40000206://升级终止
                        Log.d(TAG, "handleMessage: CommonAppUpdateService.APPUPDATE_40000206://升级终止");
                        activity.bootInfo();//重新获取开机信息
                        break;
                    case CommonAppUpdateService.APPUPDATE_40000207://升级成功
                        Log.d(TAG, "handleMessage: CommonAppUpdateService.APPUPDATE_40000207://升级成功");
                        // msg.obj is expected to be the downloaded package File, and the install
                        // screen is opened instead of reloading boot info.
                        installApk((File) msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //获取下载对话框
    private ProgressDialog getDownloadProgressDialog() {
        ProgressDialog progressDialog = new HncatvDownloadProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("升级包下载中…");
        // Max is in KiB by integer division: an appsize of 2048000 bytes gives 2000, and 1500
        // bytes gives 1. An unparsable appsize gives 0, so max is 0.
        progressDialog.setMax(getAppsize() / 1024);
        // This only blocks outside touches; other ways of cancelling still reach the listener
        // below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消请求
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                // Also cancels the dialog's own request handle. Any exception here is printed and
                // swallowed so that bootInfo below still runs.
                try {
                    ((HncatvDownloadProgressDialog) dialog).getRequestHandle().cancel(true);
                    Log.d(TAG, "onCancel: MainActivityService02");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.bootInfo();//重新获取开机信息
            }
        });
        return progressDialog;
    }

    //文件大小
    private int getAppsize() {
        // Starts at 0 so that a null, blank-after-trim, non-numeric or out-of-int-range appsize,
        // each of which throws and is caught, yields 0.
        int appsize = 0;
        try {
            appsize = Integer.valueOf(info.getAppsize().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsize;
    }

    //安装Apk
    private void installApk(File path) {
        // ACTION_VIEW with the package-archive MIME type lets the system package installer handle
        // the file.
        Intent intent_install = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(path);
        String type = "application/vnd.android.package-archive";
        // When hasJellyBean is true, the normalizing setter is used, which lowercases the URI
        // scheme and the MIME type. Otherwise the plain setter is used.
        if (SteelApplicationUtil.hasJellyBean()) {
            intent_install.setDataAndTypeAndNormalize(uri, type);
        } else {
            intent_install.setDataAndType(uri, type);
        }
        //请求码81
        activity.startActivityForResult(intent_install, HncatvConstant.INSTALL_APK);
    }

}
