/*
 * Starts an asynchronous download into a given file and reports the outcome to the caller's
 * Handler. download passes the URL to HncatvAsyncHttpClient with the inner handler, attaches the
 * returned RequestHandle to the progress dialog, and returns the handle. The inner handler posts
 * the File on success; on failure it maps socket errors and timeouts to shared network codes, and
 * sends the download-failure code for anything else.
 */
package com.poly.hncatv.app.InterfaceService;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.RequestHandle;
import com.poly.hncatv.app.inherites.HncatvFileAsyncHttpResponseHandler;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.views.HncatvDownloadProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 下载文件
 *
 */
public class DownloadFileService {
    private static final String TAG = DownloadFileService.class.getSimpleName();

    public static final int DOWNLOADFILE_40000204 = 40000204;
    public static final int DOWNLOADFILE_40000205 = 40000205;

    /**
     * Receives every outcome message; it is set once in the constructor and read by the inner
     * handler.
     */
    private Handler handler;

    public DownloadFileService(Handler handler) {
        this.handler = handler;
    }

    public RequestHandle download(File targetFile, String url, ProgressDialog progressDialog) {
        Log.d(TAG, "download: url = " + url);
        RequestHandle requestHandle = HncatvAsyncHttpClient.download(url, null, new DownloadAsyncHttpResponseHandler(targetFile, progressDialog));
        try {
            ((HncatvDownloadProgressDialog)progressDialog).setRequestHandle(requestHandle);
            Log.d(TAG, "download: progressDialog.setRequestHandle(requestHandle)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    private class DownloadAsyncHttpResponseHandler extends HncatvFileAsyncHttpResponseHandler {

        public DownloadAsyncHttpResponseHandler(File targetFile, ProgressDialog progressDialog) {
            super(targetFile, progressDialog);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File response) {
            super.onSuccess(statusCode, headers, response);
            Log.d(TAG, "onSuccess: 下载成功");
            // The downloaded File travels as the message object, so receivers of
            // DOWNLOADFILE_40000204 read it from obj.
            handler.sendMessage(handler.obtainMessage(DOWNLOADFILE_40000204, response));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            try {
                // SocketException is tested before InterruptedIOException; a throwable that is
                // neither, or a null one, skips both and ends in the generic failure message.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 下载失败");
            // Whatever file the library passed as errorResponse is attached as obj.
            handler.sendMessage(handler.obtainMessage(DOWNLOADFILE_40000205, errorResponse));
        }

        @Override
        public void onCancel() {
            super.onCancel();
            Log.d(TAG, "onCancel: ");
        }

    }

}
