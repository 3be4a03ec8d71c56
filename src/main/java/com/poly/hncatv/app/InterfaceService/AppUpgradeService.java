/*
 * Asks the server whether the client needs an upgrade and reports the answer to a caller's Handler
 * as message codes. appupgrade builds the form parameters from the stored request info and sends
 * them through the request helper, with a JSON handler typed to the upgrade response. That handler
 * maps the server's result code, and network errors, onto the public constants or the shared
 * network codes. An upgrade offer is forwarded with its info object only after its URL, checksum
 * and size pass validation. Every other outcome becomes the generic upgrade-failure code.
 */
package com.poly.hncatv.app.InterfaceService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.beans.AppUpgradeResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 客户端版本检测
 */
public class AppUpgradeService {
    /*************************常量 **************************/
    private static final String TAG = AppUpgradeService.class.getSimpleName();
    /**
     * 已经是最新版本
     */
    public static final int APPUPGRADE_10000201 = 10000201;
    /**
     * 兼容升级
     */
    public static final int APPUPGRADE_10000202 = 10000202;
    /**
     * 强制升级
     */
    public static final int APPUPGRADE_10000203 = 10000203;
    /**
     * 应用软件升级失败
     */
    public static final int APPUPGRADE_40000203 = 40000203;
    /*************************变量***************************/
    private Context context;
    /**
     * Request body that getRequestParams serializes into the para field.
     */
    private AppUpgradeRequestInfo info;
    /**
     * Receives every outcome; its messages are handled on the thread of this Handler's looper.
     */
    private Handler handler;

    /**
     * 服务构造方法
     *
     * @param context 依赖者
     * @param info    服务参数
     * @param handler 服务回调
     */
    public AppUpgradeService(Context context, AppUpgradeRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /***************************方法***************************/

    /**
     * 客户端版本检测
     *
     * @return 请求句柄
     */
    public RequestHandle appupgrade() {
        return HncatvHttpRequest.appupgrade(context, getRequestParams(), new AppupgradeAsyncHttpResponseHandler());
    }

    private class AppupgradeAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public AppupgradeAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass captures the full generic type, with both type
            // arguments that erasure would otherwise drop, and passes it to the base handler.
            super(new TypeToken<HncatvResponse<AppUpgradeResponseListItem, AppUpgradeResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                // Unchecked cast. A null response, null code or missing data throws here or below;
                // the exception is caught and the method ends in the generic failure message.
                HncatvResponse<AppUpgradeResponseListItem, AppUpgradeResponseInfo> hncatvResponse = (HncatvResponse) response;
                String code = hncatvResponse.getCode().trim();
                switch (code) {
                    case "10000201":
                        Log.d(TAG, "onSuccess: 已经是最新版本");
                        handler.sendEmptyMessage(APPUPGRADE_10000201);
                        return;
                    case "10000202":
                        Log.d(TAG, "onSuccess: 兼容升级最新版本");
                        AppUpgradeResponseInfo info1 = hncatvResponse.getData().getInfo();
                        // An invalid offer never reaches the caller: break leaves the switch and
                        // falls through to the generic failure below.
                        if (isAppUpgradeResponseInfoOk(info1)) {
                            handler.sendMessage(handler.obtainMessage(APPUPGRADE_10000202, info1));
                            return;
                        }
                        break;
                    case "10000203":
                        Log.d(TAG, "onSuccess: 强制升级最新版本");
                        AppUpgradeResponseInfo info2 = hncatvResponse.getData().getInfo();
                        if (isAppUpgradeResponseInfoOk(info2)) {
                            handler.sendMessage(handler.obtainMessage(APPUPGRADE_10000203, info2));
                            return;
                        }
                        break;
                    // Both request-side error codes are reported as the generic upgrade failure
                    // rather than as distinct codes.
                    case "40000201":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(APPUPGRADE_40000203);
                        return;
                    case "40000202":
                        Log.d(TAG, "onSuccess: 设备注册失败(upgrade failed)");
                        handler.sendEmptyMessage(APPUPGRADE_40000203);
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for unknown codes, invalid upgrade info or any exception above.
            Log.d(TAG, "onSuccess: 应用软件升级失败");
            handler.sendEmptyMessage(APPUPGRADE_40000203);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String rawJsonData,
                              Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // Checked before InterruptedIOException. SocketException also covers refused
                // connections, which are reported as no network.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // Also matches SocketTimeoutException, which extends InterruptedIOException, so
                // timeouts map to CONNECT_TIMEOUT.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every other throwable type ends as the generic upgrade failure.
            Log.d(TAG, "onFailure: 应用软件升级失败");

            handler.sendEmptyMessage(APPUPGRADE_40000203);
        }
    }

    /**
     * 获取请求参数
     *
     * @return 请求参数
     */
    public RequestParams getRequestParams() {
        // Two form fields, each named by a string resource: the protocol version, and the request
        // info serialized to JSON inside an HncatvRequest wrapper. Unlike the banner request, no
        // token is added.
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn),
                context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        return params;
    }

    /**
     * 判断AppUpgradeResponseInfo参数正确性
     *
     * @param info AppUpgradeResponseInfo
     * @return true:info有效；false；info无效
     */
    protected boolean isAppUpgradeResponseInfoOk(AppUpgradeResponseInfo info) {
        // A null field or a non-numeric size throws, and the method then returns false.
        try {
            String url = info.getUrl().trim();
            String md5 = info.getMd5().trim();
            String appsize = info.getAppsize().trim();
            // All three checks must pass: an http or https URL, a checksum that is non-empty after
            // trimming, and a size that parses to a positive int. For example, appsize "2048"
            // passes, "0" fails, and "2 KB" throws NumberFormatException, which also gives false.
            if (URLUtil.isNetworkUrl(url) && md5.length() > 0 && Integer.valueOf(appsize) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
