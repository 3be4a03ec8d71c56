/*
 * Fetches banner information from the server for a caller and delivers the outcome to the caller's
 * Handler. bannerinfo builds form parameters that include the user token and sends them through
 * the request helper, with a handler typed to the banner response. Known result codes map to the
 * public constants. The logged-out code calls the user utilities' timeout routine before
 * notifying. Network errors map to the shared codes, and anything unrecognised ends as the generic
 * banner failure.
 */
package com.poly.hncatv.app.InterfaceService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.BannerInfoRequestInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 公告模块
 */
public class BannerInfoService {
    /************************* 常量 **************************/
    private static final String TAG = BannerInfoService.class.getSimpleName();
    /**
     * 获取广告信息成功
     */
    public static final int BANNERINFO_10000601 = 10000601;
    /**
     * 已经是最新版本
     */
    public static final int BANNERINFO_10000602 = 10000602;
    /**
     * 消息参数错误
     */
    public static final int BANNERINFO_40000601 = 40000601;
    /**
     * 获取数据失败
     */
    public static final int BANNERINFO_40000602 = 40000602;
    /**
     * 广告信息获取失败
     */
    public static final int BANNERINFO_40000603 = 40000603;
    /*************************变量 **************************/
    private final Context context;
    /**
     * Final, so each service instance always sends the same request parameters; other parameters
     * need a new instance.
     */
    private final BannerInfoRequestInfo info;
    private final Handler handler;

    /**
     * 服务构造方法
     *
     * @param context 依赖者
     * @param info    服务请求参数
     * @param handler 服务回调
     */
    public BannerInfoService(Context context, BannerInfoRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**************************方法***************************/

    /**
     * 获取banner公告的信息
     *
     * @return 请求句柄
     */
    public RequestHandle bannerinfo() {
        return HncatvHttpRequest.bannerinfo(context,
                getRequestParams(), new BannerInfoAsyncHttpResponseHandler());
    }

    /**
     * 处理banner公告信息获取请求
     */
    private class BannerInfoAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public BannerInfoAsyncHttpResponseHandler() {
            // The anonymous TypeToken keeps both generic arguments at runtime and hands the full
            // type to the base handler.
            super(new TypeToken<HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String
                rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                // Unchecked cast. A null response or code throws, is caught, and falls through to
                // the generic failure.
                HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> hncatvResponse = (HncatvResponse) response;
                switch (hncatvResponse.getCode().trim()) {
                    case "10000601":
                        Log.d(TAG, "onSuccess: Banner宣传信息获取成功");
                        // Only this case carries data: the whole typed response is the message
                        // object, and the receiver must cast it back to reach the list items and
                        // info.
                        handler.sendMessage(handler.obtainMessage(BANNERINFO_10000601, hncatvResponse));
                        return;
                    case "10000602":
                        Log.d(TAG, "onSuccess: 已经是最新版本");
                        handler.sendEmptyMessage(BANNERINFO_10000602);
                        return;
                    case "40000601":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(BANNERINFO_40000601);
                        return;
                    // The session-expired code is reported with the shared USER_NOT_LOGIN
                    // constant. userLoginTimeout runs before that message is queued.
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case "40000602":
                        Log.d(TAG, "onSuccess: 获取数据失败");
                        handler.sendEmptyMessage(BANNERINFO_40000602);
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for unlisted codes and for exceptions in the block above.
            Log.d(TAG, "onSuccess: Banner宣传信息获取失败");

            handler.sendEmptyMessage(BANNERINFO_40000603);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // Checked first. SocketException also covers refused connections, which are
                // reported as no network.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // Also matches SocketTimeoutException, a subclass, so timeouts map to
                // CONNECT_TIMEOUT.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other throwable type ends as the generic banner failure.
            Log.d(TAG, "onFailure: Banner宣传信息获取失败");
            handler.sendEmptyMessage(BANNERINFO_40000603);
        }
    }

    /**
     * 获取广告信息请求参数
     *
     * @return 请求参数
     */
    public RequestParams getRequestParams() {
        // Three form fields, each named by a string resource: the protocol version, the request
        // info as JSON inside an HncatvRequest wrapper, and the current user token from
        // HncatvUserUtils.
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn),
                context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

}
