/*
 * Gets a verified app upgrade package file and reports the outcome to the caller's handler.
 * appupdate reuses an existing package that HncatvApplicationUtils accepts; otherwise it picks a
 * destination directory with enough space and downloads through DownloadFileService, whose results
 * come back on the private handler. A downloaded file is accepted only if its MD5 digest matches
 * the one in the upgrade info, and otherwise it is deleted. The caller receives APPUPDATE_40000207
 * with the File on success, APPUPDATE_40000206 when space is short and the notice is closed,
 * DOWNLOADFILE_40000205 on a failed or mismatched download, and the network and timeout codes
 * unchanged.
 */
package com.poly.hncatv.app.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DownloadFileService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

import java.io.File;
import java.io.FileInputStream;

public class CommonAppUpdateService {

    /**
     * Sent to the caller when there is not enough space and the notice dialog is closed, either by
     * its button or by cancelling.
     */
    public static final int APPUPDATE_40000206 = 40000206;
    /**
     * Sent to the caller with the verified package File as msg.obj, whether the file was already
     * on disk or was just downloaded.
     */
    public static final int APPUPDATE_40000207 = 40000207;

    private static final String TAG = CommonAppUpdateService.class.getSimpleName();
    private final Context context;
    private final Handler handler;
    private final ProgressDialog dialog;
    private final AppUpgradeResponseInfo info;
    /**
     * Passed to the download request. Set it before appupdate, since it is read when the download
     * starts.
     */
    private String tag;

    public CommonAppUpdateService(Context context, AppUpgradeResponseInfo info, ProgressDialog dialog, Handler handler) {
        this.context = context;
        this.info = info;
        this.dialog = dialog;
        this.handler = handler;
    }

    /**
     * 步骤1：应用升级
     */
    public void appupdate() {
        /* 如果appupgrade安装包存在，并且md5校验通过，则直接返回APPUPDATE_40000207的信息 */
        File file = HncatvApplicationUtils.getValidAppupgradePackage(context, info);
        if (null != file) {
            handler.sendMessage(handler.obtainMessage(APPUPDATE_40000207, file));
            return;
        }
        appupgradeDownload();
    }

    /**
     * 步骤2：下载应用程序安装包
     * 注：确保appupgrade文件下载成功
     */
    private void appupgradeDownload() {
        // A null result means no location had enough space for the package described by info.
        File destDir = HncatvApplicationUtils.getAppupgradeUsableSpace(context, info);
        /* 如果destDir 为null 表示空间不足，需要提示用户 */
        if (null != destDir) {
            // The file name comes from a string resource, so every download uses the same name
            // inside the chosen directory.
            File file = new File(destDir, context.getString(R.string.app_file_appupgrade));
            downloadPackage(file);
        } else {
            showNoSpaceDialog();
        }
    }

    /**
     * 步骤3：下载app安装包
     */
    private void downloadPackage(File file) {
        new DownloadFileService(mHandler).download(file, getUrl(), dialog).setTag(getTag());
    }

    /**
     * 步骤4：显示没有足够的空间进行下载对话框
     */
    private void showNoSpaceDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        builer.setMessage(R.string.app_appupgrade_nospace_msg);
        builer.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clicking the button dismisses the dialog rather than cancelling it, so only this
                // listener fires and the caller gets a single 40000206.
                handler.sendEmptyMessage(APPUPDATE_40000206);
            }
        });
        /* 为了意外取消Dialog 对话框，给一取消监听 */
        builer.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendEmptyMessage(APPUPDATE_40000206);
            }
        });
        AlertDialog alertDialog = builer.create();
        // Being cancelable lets the back key close the dialog, which reaches the cancel listener;
        // touches outside the dialog are ignored.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 步骤5：处理下载应用程序安装包成功
     */
    private void handleDownloadFileSuccess(Object object) {
        try {
            File file = (File) object;
            // The digest is computed over the whole downloaded file and compared with the trimmed
            // MD5 from the upgrade info.
            String md5Digest = SteelApplicationUtil.getMd5Digest(new FileInputStream(file));
            if (md5Digest.equals(getMd5())) /*md5校验成功*/ {
                handler.sendMessage(handler.obtainMessage(APPUPDATE_40000207, file));
                return;
            } else /* md5校验失败*/ {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an MD5 mismatch or after any exception while casting or reading the file.
        // In both cases the caller sees the same failure code as a failed download.
        handler.sendEmptyMessage(DownloadFileService.DOWNLOADFILE_40000205);
    }

    /**
     * Deletes the partial file carried in msg.obj, if there is one. A null or non-File object
     * raises an exception that is printed, and the failure code is still sent.
     */
    public void handleDownloadFileFailed(Object object) {
        try {
            File file = (File) object;
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(DownloadFileService.DOWNLOADFILE_40000205);
    }

    /**
     * Receives DownloadFileService results on the main thread and turns them into messages for the
     * caller's handler. Network and timeout codes pass through unchanged.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case DownloadFileService.DOWNLOADFILE_40000204:
                        Log.d(TAG, "handleMessage: DownloadFileService.DOWNLOADFILE_40000204://下载成功");
                        handleDownloadFileSuccess(msg.obj);
                        break;
                    case DownloadFileService.DOWNLOADFILE_40000205:
                        Log.d(TAG, "handleMessage: DownloadFileService.DOWNLOADFILE_40000205://下载失败");
                        handleDownloadFileFailed(msg.obj);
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

    /**
     * Returns the trimmed download URL from the upgrade info. If info or its URL is null, the
     * exception is printed and an empty string is returned.
     */
    private String getUrl() {
        String url = "";
        try {
            url = info.getUrl().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Uses the same fallback as getUrl, here for the expected MD5 digest.
     */
    private String getMd5() {
        String md5 = "";
        try {
            md5 = info.getMd5().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
