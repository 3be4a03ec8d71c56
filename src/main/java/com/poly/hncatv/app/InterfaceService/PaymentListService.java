/*
 * Requests the user's payment list and reports the result to the caller's Handler. The caller
 * builds the service with a Context, request info and a Handler, then calls paymentlist(). That
 * call sends getRequestParams() through HncatvHttpRequest with a new inner response handler. The
 * handler maps the trimmed response code to one of two message codes, or to shared HncatvConstant
 * codes for logout, no network and timeout.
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
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.PaymentListRequestInfo;
import com.poly.hncatv.app.beans.PaymentListResponseInfo;
import com.poly.hncatv.app.beans.PaymentListResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class PaymentListService {

    private static final String TAG = PaymentListService.class.getSimpleName();

    private final Context context;
    private final Handler handler;
    private final PaymentListRequestInfo info;
    /**
     * 10002901 carries the whole parsed response; 40002903 is sent with no data for every failure,
     * both server error codes included.
     */
    public static final int PAYMENTLIST_10002901 = 10002901;
    public static final int PAYMENTLIST_40002903 = 40002903;

    public PaymentListService(Context context, PaymentListRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Fresh parameters on each call mean the current token is used; cancel through the returned
     * RequestHandle.
     */
    public RequestHandle paymentlist() {
        return HncatvHttpRequest.paymentlist(this.context, this.getRequestParams(),
                new PaymentListAsyncHttpResponseHandler());
    }

    /**
     * The version value, the Gson-serialized request info wrapped in HncatvRequest, and the user
     * token, under keys read from string resources.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();

        params.put(this.context.getString(R.string.app_request_reqvsn), this.context.getString(R.string.mainactivity_reqvsn));
        params.put(this.context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        params.put(this.context.getString(R.string.app_request_token), HncatvUserUtils.getToken());

        return params;
    }

    private class PaymentListAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public PaymentListAsyncHttpResponseHandler() {
            // The generic type is kept by the anonymous TypeToken and passed to the base handler,
            // so the cast in onSuccess matches what it built.
            super(new TypeToken<HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);

            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);

            try {
                // 可以转成需要的类型
                @SuppressWarnings("unchecked")
                HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> hncatvResponse
                        = (HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo>) response;
                // 判断返回的错误码
                String errorCode = hncatvResponse.getCode().trim();
                // Trimming the code lets whitespace around it still match. A null code throws, is
                // caught and ends in PAYMENTLIST_40002903.
                switch (errorCode) {
                    case "10002901":

                        Log.d(TAG, "onSuccess: 查询用户缴费成功");
                        // The response's data is passed on without any check here.
                        handler.sendMessage(handler.obtainMessage(PAYMENTLIST_10002901, hncatvResponse));

                        return;

                    // Both server error codes send the same message, so the caller cannot tell a
                    // parameter error from a failed query.
                    case "40002901":

                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(PAYMENTLIST_40002903);

                        return;
                    case "40002902":

                        Log.d(TAG, "onSuccess: 查询用户缴费失败(query payment list failed)");
                        handler.sendEmptyMessage(PAYMENTLIST_40002903);

                        return;

                    // Marks the user as logged out before sending USER_NOT_LOGIN, so the state
                    // change comes first.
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

            // Catch-all for codes not listed above and for exceptions while reading the response.
            Log.d(TAG, "onSuccess: 查询用户缴费失败");
            handler.sendEmptyMessage(PAYMENTLIST_40002903);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try {
                // Refused connections are SocketExceptions and report no network; socket timeouts
                // are InterruptedIOExceptions and report CONNECT_TIMEOUT.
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

            // Every other throwable, null included, gets the same failure code as onSuccess.
            Log.d(TAG, "onFailure: 查询用户缴费失败");
            handler.sendEmptyMessage(PAYMENTLIST_40002903);
        }
    }
}
