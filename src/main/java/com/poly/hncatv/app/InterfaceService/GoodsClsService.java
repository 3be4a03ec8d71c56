/*
 * Queries the goods category list and reports the result to a Handler. goodscls builds form
 * parameters via getRequestParams and starts the request through HncatvHttpRequest with the inner
 * JSON handler, returning the cancelable handle. That handler switches on the trimmed reply code.
 * Success posts the whole parsed response; the parameter error, the query error and expired login
 * each post their own code. Any other reply, a parse problem, or a transport failure other than a
 * socket error or timeout posts GOODSCLS_40001403.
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
import com.poly.hncatv.app.beans.GoodsClsRequestInfo;
import com.poly.hncatv.app.beans.GoodsClsResponseInfo;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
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
 * 商品类别查询接口
 *
 */
public class GoodsClsService {
    private static final String TAG = GoodsClsService.class.getSimpleName();

    // 此功能编码
    public static final int GOODSCLS_10001401 = 10001401;
    /**
     * Each server error code has its own constant here, while GOODSCLS_40001403 is a local
     * fallback that no case in the switch matches.
     */
    public static final int GOODSCLS_40001401 = 40001401;
    public static final int GOODSCLS_40001402 = 40001402;
    public static final int GOODSCLS_40001403 = 40001403;


    /**
     * All three fields are final and fixed at construction, so repeated goodscls calls on one
     * instance reuse the same bean and handler.
     */
    private final Context context;
    private final GoodsClsRequestInfo info;
    private final Handler handler;

    public GoodsClsService(Context context, GoodsClsRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public RequestHandle goodscls() {
        return HncatvHttpRequest.goodscls(context, getRequestParams(), new GoodsClsAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams() {

        // The version, the Gson JSON of the bean wrapped in HncatvRequest, and the current token
        // go in as form fields named by string resources.
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        Gson gson = new Gson();
        String para = gson.toJson(new HncatvRequest(info));
        requestParams.put(context.getString(R.string.app_request_para), para);
        requestParams.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return requestParams;

    }

    /**
     * 此Handler处理返回的信息
     */
    private class GoodsClsAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public GoodsClsAsyncHttpResponseHandler() {
            // The TypeToken subclass preserves the generic HncatvResponse type for the base
            // handler, which a class literal cannot do because of erasure.
            super(new TypeToken<HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);

            try {
                // If response is null, of another type, or carries a null code, the cast or
                // getCode() throws. The exception is caught below and the method ends with
                // GOODSCLS_40001403.
                @SuppressWarnings("unchecked") HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> goodsClsResponse = (HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo>) response;
                switch (goodsClsResponse.getCode().trim()) {
                    case "10001401":
                        Log.d(TAG, "onSuccess: 获取商品分类成功");
                        // The parsed response itself rides as obj, so receivers read its list
                        // items and info from the message rather than issuing another request.
                        handler.sendMessage(handler.obtainMessage(GoodsClsService.GOODSCLS_10001401, goodsClsResponse));
                        return;
                    case "40001401":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(GoodsClsService.GOODSCLS_40001401);
                        return;
                    case "40001402":
                        Log.d(TAG, "onSuccess: 获取商品分类失败(query goods class failed)");
                        handler.sendEmptyMessage(GoodsClsService.GOODSCLS_40001402);
                        return;
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // The login timeout handling runs first, then USER_NOT_LOGIN is posted for
                        // the receiver.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only from the default case or a caught exception, because each matched case
            // returns.
            Log.d(TAG, "onSuccess: 获取商品分类失败");
            handler.sendEmptyMessage(GoodsClsService.GOODSCLS_40001403);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try {
                // Checked before InterruptedIOException; a connection refusal, which is a
                // SocketException, ends here, while a read timeout goes to the next branch.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    // 40000103 and 40000104 are shared HncatvConstant codes, not constants of this class;
                    // receivers match them as NETWORK_DISABLED and CONNECT_TIMEOUT.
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
            // A null throwable or one of any other type falls through to the same fallback code as
            // unknown replies.
            Log.d(TAG, "onFailure: 获取商品分类失败");
            handler.sendEmptyMessage(GoodsClsService.GOODSCLS_40001403);
        }
    }

}
