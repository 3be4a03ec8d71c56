/*
 * Fetches the details of one product and delivers the outcome to a Handler. goodsdetail builds the
 * form parameters through getRequestParams, starts the request through
 * HncatvHttpRequest.getGoodsDetail with the inner JSON handler, and returns the handle. That
 * handler dispatches on the trimmed reply code: success sends the parsed response, and parameter
 * errors, query failures and expired login each send a distinct code. Unknown codes, parse
 * problems and transport errors other than socket errors and timeouts send GOODSDETAIL_40001703.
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
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.GoodsDetailResponseInfo;
import com.poly.hncatv.app.beans.GoodsDetailResponseListItem;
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
 * 查询商品详情接口
 *
 */
public class GoodsDetailService {
    private static final String TAG = GoodsDetailService.class.getSimpleName();

    // 此功能编码
    public static final int GOODSDETAIL_10001701 = 10001701;
    /**
     * GOODSDETAIL_40001701 and GOODSDETAIL_40001702 mirror server codes, while
     * GOODSDETAIL_40001703 is only the local fallback sent when nothing else matches.
     */
    public static final int GOODSDETAIL_40001701 = 40001701;
    public static final int GOODSDETAIL_40001702 = 40001702;
    public static final int GOODSDETAIL_40001703 = 40001703;


    /**
     * These fields are not final, but nothing here reassigns them after the constructor.
     */
    private Context context;
    private GoodsDetailRequestInfo info;
    private Handler handler;

    public GoodsDetailService(Context context, GoodsDetailRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Parameters are built fresh at each call, so a later call picks up the current token and the
     * bean's current field values.
     */
    public RequestHandle goodsdetail() {
        return HncatvHttpRequest.getGoodsDetail(context, getRequestParams(), new GoodsDetailAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams() {

        // The request carries three resource-named fields: the version string, the bean wrapped in
        // HncatvRequest as Gson JSON, and the user token.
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
    private class GoodsDetailAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public GoodsDetailAsyncHttpResponseHandler() {
            // Creating an anonymous TypeToken subclass captures HncatvResponse with both type
            // arguments, which the base handler receives as a Type instead of an erased class.
            super(new TypeToken<HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);

            try {
                // A null or wrongly typed response, or a missing code, throws here; the catch
                // below swallows it and the method sends GOODSDETAIL_40001703.
                @SuppressWarnings("unchecked") HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo> goodsDetailResponse = (HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo>) response;
                // Whitespace around the code is stripped first, so " 10001701" still counts as
                // success.
                switch (goodsDetailResponse.getCode().trim()) {
                    case "10001701":
                        Log.d(TAG, "onSuccess: 查询商品详情成功");
                        // The whole parsed response is attached as obj, giving receivers both its
                        // list items and its info object.
                        handler.sendMessage(handler.obtainMessage(GoodsDetailService.GOODSDETAIL_10001701, goodsDetailResponse));
                        return;
                    case "40001701":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(GoodsDetailService.GOODSDETAIL_40001701);
                        return;
                    case "40001702":
                        Log.d(TAG, "onSuccess: 查询商品详情失败(query goods detail failed)");
                        handler.sendEmptyMessage(GoodsDetailService.GOODSDETAIL_40001702);
                        return;
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout completes before USER_NOT_LOGIN is queued, so the
                        // receiver handles the message after it.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the default case and a caught exception reach this point; each matched case
            // returns early.
            Log.d(TAG, "onSuccess: 查询商品详情失败");
            handler.sendEmptyMessage(GoodsDetailService.GOODSDETAIL_40001703);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try {
                // Socket failures such as a refused connection are checked first;
                // SocketTimeoutException is an InterruptedIOException and reaches the timeout
                // branch instead.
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
            // Anything else, including a null throwable, receives the same fallback code that
            // onSuccess uses for unrecognized replies.
            Log.d(TAG, "onFailure: 查询商品详情失败");
            handler.sendEmptyMessage(GoodsDetailService.GOODSDETAIL_40001703);
        }
    }

}
