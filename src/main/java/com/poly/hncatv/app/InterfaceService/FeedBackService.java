/*
 * Submits a user feedback record and turns the server's reply into Handler messages. The
 * constructor fixes the context, request bean and handler; feedback builds form parameters through
 * getRequestParams and starts the request through HncatvHttpRequest with the inner JSON handler.
 * That handler switches on the trimmed reply code for success, parameter error, storage failure or
 * expired login. It sends the storage-failure code for any other code or parse problem, and maps
 * transport failures to shared network codes.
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
import com.poly.hncatv.app.beans.FeedbackRequestInfo;
import com.poly.hncatv.app.beans.FeedbackResponseInfo;
import com.poly.hncatv.app.beans.FeedbackResponseListItem;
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
 * 用户反馈
 *
 */
public class FeedBackService {
    private static final String TAG = FeedBackService.class.getSimpleName();

    // 此功能编码
    public static final int FEEDBACK_10001301 = 10001301;
    public static final int FEEDBACK_40001303 = 40001303;


    private final Context context;
    private final FeedbackRequestInfo info;
    private final Handler handler;

    public FeedBackService(Context context, FeedbackRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Parameters are rebuilt on each call, so the token is read at send time; the returned handle
     * lets the caller cancel the request.
     */
    public RequestHandle feedback() {
        return HncatvHttpRequest.feedback(context, getRequestParams(), new FeedBackAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams() {

        // Three form fields are keyed by string resources: the request version, the bean wrapped
        // in HncatvRequest and serialized to JSON by Gson, and the user token.
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        Gson gson = new Gson();
        // Gson reads the bean's fields as they are at this moment, so changes made to info before
        // feedback() runs are sent.
        String para = gson.toJson(new HncatvRequest(info));
        requestParams.put(context.getString(R.string.app_request_para), para);
        requestParams.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return requestParams;

    }

    /**
     * 此Handler处理返回的信息
     */
    private class FeedBackAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public FeedBackAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the full generic response type at runtime,
            // which a plain class literal would lose to erasure, and hands it to the base handler.
            super(new TypeToken<HncatvResponse<FeedbackResponseListItem, FeedbackResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);

            try {
                // A null or differently typed response, or a null code, throws inside this try and
                // is caught, so control falls through to the generic storage-failure message.
                @SuppressWarnings("unchecked") HncatvResponse<FeedbackResponseListItem, FeedbackResponseInfo> feedbackResponse = (HncatvResponse<FeedbackResponseListItem, FeedbackResponseInfo>) response;
                // Trimming lets a padded code such as " 10001301 " still match its case.
                switch (feedbackResponse.getCode().trim()) {
                    case "10001301":
                        Log.d(TAG, "onSuccess: 信息存储成功");
                        handler.sendEmptyMessage(FeedBackService.FEEDBACK_10001301);
                        return;
                    // Both server error codes are sent as FEEDBACK_40001303, so a receiver sees a
                    // parameter error and a storage failure as the same message.
                    case "40001301":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(FeedBackService.FEEDBACK_40001303);
                        return;
                    case "40001302":
                        Log.d(TAG, "onSuccess: 信息存储失败(user feedback failed)");
                        handler.sendEmptyMessage(FeedBackService.FEEDBACK_40001303);
                        return;
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout runs before USER_NOT_LOGIN is posted, so its effects
                        // are in place when the receiver handles the message.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This point is reached from the default case or from a caught exception; every
            // matched case returns before it.
            Log.d(TAG, "onSuccess: 信息存储失败");
            handler.sendEmptyMessage(FeedBackService.FEEDBACK_40001303);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try {
                // ConnectException and other SocketException subclasses land here;
                // SocketTimeoutException extends InterruptedIOException, so timeouts reach the
                // next check instead.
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
            // Any other throwable, or a null one, gets the same failure code that onSuccess uses
            // for unknown replies.
            Log.d(TAG, "onFailure: 信息存储失败");
            handler.sendEmptyMessage(FeedBackService.FEEDBACK_40001303);
        }
    }

}
