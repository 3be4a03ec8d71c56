/*
 * Downloads an upgrade package started from the Me page and hands it to the installer. appupdate
 * builds a horizontal progress dialog on the fragment's activity, sized in KiB from the response's
 * appsize, and passes it with mHandler to CommonAppUpdateService under this class's TAG. Results
 * return to mHandler on the main thread. The success code passes the downloaded File to
 * SteelApplicationUtil.installApk, while the network, timeout, download-failure and abort codes
 * each show a toast and stop there. Cancelling the dialog cancels requests under the same TAG and
 * the dialog's request handle, then shows a toast.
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
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.fragments.MeFragment;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.views.HncatvDownloadProgressDialog;

import java.io.File;

/**
 * “我的”页面升级包下载及安装。
 */
public class MeFragmentService02 {

    /**
     * Used by setTag in appupdate and by cancelRequestsByTAG in the cancel listener, which links a
     * dialog cancel to this service's requests.
     */
    private static final String TAG = MeFragmentService02.class.getSimpleName();

    private MeFragment fragment;
    private AppUpgradeResponseInfo info;

    public MeFragmentService02(MeFragment fragment, AppUpgradeResponseInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void appupdate() {
        // The dialog is created first, so its max is taken from info before the download begins.
        CommonAppUpdateService service = new CommonAppUpdateService(fragment.getActivity(), info, getDownloadProgressDialog(), mHandler);
        service.setTag(TAG);
        service.appupdate();
    }

    /**
     * Runs on the UI thread. Each failure ends with a toast and starts no further request, and any
     * exception in a branch is printed and swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;
                    case DownloadFileService.DOWNLOADFILE_40000205://下载失败
                        Log.d(TAG, "handleMessage: DownloadFileService.DOWNLOADFILE_40000205://下载失败");
                        HncatvApplicationUtils.showToastShort(fragment, "下载升级包失败.");
                        break;
                    case CommonAppUpdateService.APPUPDATE_40000206://升级终止
                        Log.d(TAG, "handleMessage: CommonAppUpdateService.APPUPDATE_40000206://升级终止");
                        HncatvApplicationUtils.showToastShort(fragment, "升级失败.");
                        break;
                    case CommonAppUpdateService.APPUPDATE_40000207://升级成功
                        Log.d(TAG, "handleMessage: CommonAppUpdateService.APPUPDATE_40000207://升级成功");
                        // msg.obj must be the downloaded File. Building the install intent is
                        // delegated rather than done here.
                        SteelApplicationUtil.installApk(fragment.getActivity(), (File) msg.obj);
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
        ProgressDialog progressDialog = new HncatvDownloadProgressDialog(fragment.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("升级包下载中…");
        // Integer division to KiB: an appsize of 3072000 bytes gives 3000, while a size under 1024
        // or an unparsable one gives 0.
        progressDialog.setMax(getAppsize() / 1024);
        // This only blocks outside touches; other ways of cancelling still reach the listener
        // below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消请求
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                // Any exception while cancelling the dialog's request handle is printed and
                // swallowed so the cancel toast still shows.
                try {
                    ((HncatvDownloadProgressDialog) dialog).getRequestHandle().cancel(true);
                    Log.d(TAG, "onCancel: MeFragmentService02");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HncatvApplicationUtils.showToastShort(fragment, "取消升级.");
            }
        });
        return progressDialog;
    }

    //文件大小
    private int getAppsize() {
        // Defaults to 0 when appsize is null, blank after trimming, non-numeric or outside int
        // range, since each of these throws and is caught.
        int appsize = 0;
        try {
            appsize = Integer.valueOf(info.getAppsize().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsize;
    }

}
