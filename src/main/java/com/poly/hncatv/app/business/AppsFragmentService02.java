/*
 * Downloads and installs one app from the group-app list behind a horizontal progress dialog whose
 * maximum is the package size in kilobytes. install hands the list item, the dialog and a
 * main-thread Handler to GroupAppInstallService, tagged with the class name. Cancelling the dialog
 * aborts both the tagged requests and the dialog's own request handle. The Handler only turns
 * download, install and network outcomes into toasts.
 */
package com.poly.hncatv.app.business;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DownloadFileService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;
import com.poly.hncatv.app.fragments.AppsFragment;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.views.HncatvDownloadProgressDialog;

public class AppsFragmentService02 {

    private static final String TAG = AppsFragmentService02.class.getSimpleName();
    private AppsFragment fragment;
    /**
     * List item describing the app; its appsize text sets the dialog maximum.
     */
    private GroupAppResponseListItem info;

    public AppsFragmentService02(AppsFragment fragment, GroupAppResponseListItem info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void install() {
        // The tag is set before install starts and matches the TAG that the dialog's cancel
        // listener cancels by.
        GroupAppInstallService service = new GroupAppInstallService(fragment.getActivity(), info, getDownloadProgressDialog(), mHandler);
        service.setTag(TAG);
        service.install();
    }

    private ProgressDialog getDownloadProgressDialog() {
        ProgressDialog dialog = new HncatvDownloadProgressDialog(fragment.getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("安装包下载中…");
        int KB = 1024;
        // Progress is counted in kilobytes using integer division. For example, an appsize of
        // 3000000 bytes gives a maximum of 2929, and a missing or unparsable size gives 0.
        dialog.setMax(getAppsize() / KB);
        // Touches outside the dialog do not cancel it, so a cancel has to come from the back key
        // or from code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                // If getRequestHandle returns null, the resulting exception is caught here so the
                // cancel toast below is still shown.
                try {
                    HncatvDownloadProgressDialog d = (HncatvDownloadProgressDialog) dialog;
                    d.getRequestHandle().cancel(true);
                    Log.d(TAG, "onCancel: AppsFragmentService02");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HncatvApplicationUtils.showToastShort(fragment, "取消安装.");
            }
        });
        return dialog;
    }

    /**
     * Trims and parses the appsize text. A null or non-numeric value throws inside the try, and
     * the method returns 0.
     */
    private int getAppsize() {
        int appsize = 0;
        try {
            appsize = Integer.valueOf(info.getAppsize().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsize;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case DownloadFileService.DOWNLOADFILE_40000205://下载失败
                        Log.d(TAG, "handleMessage: DownloadFileService.DOWNLOADFILE_40000205://下载失败");
                        HncatvApplicationUtils.showToastShort(fragment, "下载安装包失败.");
                        break;

                    case GroupAppInstallService.APPINSTALL_40000206://终止安装
                        Log.d(TAG, "handleMessage: GroupAppInstallService.APPINSTALL_40000206://终止安装");
                        HncatvApplicationUtils.showToastShort(fragment, "应用安装失败.");
                        break;

                    // Success only logs and shows no toast.
                    case GroupAppInstallService.APPINSTALL_40000207://安装成功
                        Log.d(TAG, "handleMessage: GroupAppInstallService.APPINSTALL_40000207://安装成功");
                        break;

                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;

                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
