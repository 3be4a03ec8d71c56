/*
 * Sends a goods-order request and turns the server's reply into messages on the caller's Handler.
 * The caller builds the service with a Context, request info and a Handler, then calls
 * ordergoods(). That method builds form fields through getRequestParams() and passes them, with a
 * new inner response handler, to HncatvHttpRequest. The inner handler matches the trimmed response
 * code and checks order info through isOrderGoodsResponseInfoOk and isOrdered. It ends each
 * callback by posting a message: a constant from this class, or a shared HncatvConstant code for
 * logout, no network or timeout.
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
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.OrderGoodsRequestInfo;
import com.poly.hncatv.app.beans.OrderGoodsResponseInfo;
import com.poly.hncatv.app.beans.OrderGoodsResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class OrderGoodsService {

    private static final String TAG = OrderGoodsService.class.getSimpleName();

    private final Context context;
    private final Handler handler;
    private final OrderGoodsRequestInfo info;
    /**
     * Handler message codes. 10001901 carries the order info for a completed order and 10001902
     * carries it for an order awaiting payment, going by the log text. 40001904 is sent with no
     * data for every failed outcome in this class.
     */
    public static final int ORDERGOODS_10001901 = 10001901;
    public static final int ORDERGOODS_10001902 = 10001902;
    public static final int ORDERGOODS_40001904 = 40001904;

    public OrderGoodsService(Context context, OrderGoodsRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Each call builds fresh parameters, so the user token is read when the request is made, not
     * when the service is built; the returned RequestHandle lets the caller cancel the request.
     */
    public RequestHandle ordergoods() {
        return HncatvHttpRequest.orderGoods(this.context, this.getRequestParams(),
                new OrderGoodsAsyncHttpResponseHandler());
    }

    /**
     * Three form fields whose keys come from string resources: a version value from resources, the
     * request info wrapped in HncatvRequest and serialized to JSON by Gson, and the current user
     * token.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();

        params.put(this.context.getString(R.string.app_request_reqvsn), this.context.getString(R.string.mainactivity_reqvsn));
        params.put(this.context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        params.put(this.context.getString(R.string.app_request_token), HncatvUserUtils.getToken());

        return params;
    }

    private class OrderGoodsAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public OrderGoodsAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the full generic type at runtime for the base
            // handler; the unchecked cast in onSuccess assumes the response object was built to
            // this type.
            super(new TypeToken<HncatvResponse<OrderGoodsResponseListItem, OrderGoodsResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);

            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);

            try {
                @SuppressWarnings("unchecked")
                HncatvResponse<OrderGoodsResponseListItem, OrderGoodsResponseInfo> rsp = (HncatvResponse<OrderGoodsResponseListItem, OrderGoodsResponseInfo>) response;
                // The code is trimmed before matching, so whitespace around it does not matter. A
                // null code throws, is caught below and ends in the generic failure message, as
                // does any code not listed.
                switch (rsp.getCode().trim()) {
                    case "10001901":

                        Log.d(TAG, "onSuccess: 商品订购成功");
                        // 获取数据
                        OrderGoodsResponseInfo responseInfo = rsp.getData().getInfo();

                        // Both success codes forward the info only if it is usable; otherwise
                        // break leaves the switch and the generic failure at the end of the method
                        // is sent.
                        if (isOrderGoodsResponseInfoOk(responseInfo)) {
                            handler.sendMessage(handler.obtainMessage(ORDERGOODS_10001901, responseInfo));

                            return;
                        }
                        break;
                    case "10001902":

                        Log.d(TAG, "onSuccess: 等待支付");
                        // 获取数据
                        responseInfo = rsp.getData().getInfo();

                        if (isOrderGoodsResponseInfoOk(responseInfo)) {
                            handler.sendMessage(handler.obtainMessage(ORDERGOODS_10001902, responseInfo));

                            return;
                        }
                        break;

                    // All three server failure codes send the same ORDERGOODS_40001904 message, so
                    // the caller cannot tell them apart.
                    case "40001901":

                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(ORDERGOODS_40001904);

                        return;

                    case "40001902":

                        Log.d(TAG, "onSuccess: 商品订购失败(order goods failed)");
                        handler.sendEmptyMessage(ORDERGOODS_40001904);

                        return;

                    case "40001903":

                        Log.d(TAG, "onSuccess: 商品订购失败(order goods pay failed)");
                        handler.sendEmptyMessage(ORDERGOODS_40001904);

                        return;

                    // The user is marked as logged out before USER_NOT_LOGIN is queued, so the
                    // state change comes first.
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // 标记用户已经退出
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);

                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for an unknown code, for order info that failed the check, or for any
            // exception thrown while reading the response.
            Log.d(TAG, "onSuccess: 商品订购失败");
            handler.sendEmptyMessage(ORDERGOODS_40001904);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try {
                // ConnectException is a SocketException, so refused connections are also reported
                // as no network; SocketTimeoutException is an InterruptedIOException, so socket
                // timeouts become CONNECT_TIMEOUT. Every other throwable, null included, falls to
                // the generic failure.
                if (throwable instanceof SocketException) {

                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                } else if (throwable instanceof InterruptedIOException) {

                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "onFailure: 商品订购失败");
            handler.sendEmptyMessage(ORDERGOODS_40001904);
        }
    }

    /**
     * True when the goods are already ordered, or when the URL is a network URL and returnReq is
     * not blank after trimming. Because && binds tighter than ||, the URL pair is checked only
     * when isOrdered returns false. A null info, URL or returnReq throws inside the try and gives
     * false.
     */
    private boolean isOrderGoodsResponseInfoOk(OrderGoodsResponseInfo responseInfo) {
        try {
            if (isOrdered(responseInfo)
                    || URLUtil.isNetworkUrl(responseInfo.getUrl().trim()) && responseInfo.getReturnReq().trim().length() > 0) {

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only an isorder of "1" after trimming counts, so " 1 " gives true, while "01", "0" or a null
     * value (its exception is caught) give false.
     */
    private boolean isOrdered(OrderGoodsResponseInfo responseInfo) {
        // 是否已经订购: 1：已订购
        try {
            String isorder = responseInfo.getIsorder().trim();
            if ("1".equals(isorder)) {

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
