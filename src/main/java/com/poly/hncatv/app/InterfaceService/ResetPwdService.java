/*
 * Sends a password-reset request for a prepared ResetPwdRequestInfo and reports the result to the
 * caller's Handler as a message "what" value. resetpwd builds the parameters, including the user
 * token, with getRequestParams. It passes them with a ResetPwdAsyncHttpResponseHandler to
 * HncatvHttpRequest.resetpwd and returns the RequestHandle. Each server code or transport failure
 * leads to one sendEmptyMessage call, so the Handler gets one message per request.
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
import com.poly.hncatv.app.beans.ResetPwdRequestInfo;
import com.poly.hncatv.app.beans.ResetPwdResponseInfo;
import com.poly.hncatv.app.beans.ResetPwdResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/** 重置密码请求 */
public class ResetPwdService {
    private static final String TAG = ResetPwdService.class.getSimpleName();
    /**
     * Sent only for the success code 10001001.
     */
    public static final int RESETPWD_10001001 = 10001001;
    /**
     * Shared failure value for several cases: server codes 40001001 and 40001002, unknown codes,
     * parse errors and unclassified transport failures. The Handler cannot tell these apart, and
     * 40001003 itself is never matched as a server code.
     */
    public static final int RESETPWD_40001003 = 40001003;
    private final ResetPwdRequestInfo info;
    private final Handler handler;
    private final Context context;

    public ResetPwdService(Context context, ResetPwdRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public RequestHandle resetpwd() {
        return HncatvHttpRequest.resetpwd(context, getRequestParams(), new ResetPwdAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        // The token is read when the parameters are built, that is, on each resetpwd call.
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    private class ResetPwdAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public ResetPwdAsyncHttpResponseHandler() {
            super(new TypeToken<HncatvResponse<ResetPwdResponseListItem, ResetPwdResponseInfo>>() {}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                @SuppressWarnings("unchecked")
                HncatvResponse<ResetPwdResponseListItem, ResetPwdResponseInfo> rx = (HncatvResponse<ResetPwdResponseListItem, ResetPwdResponseInfo>) response;
                // trim() lets a padded code match; if the response or its code is null, the
                // exception is caught and the request ends as RESETPWD_40001003.
                String repCode = rx.getCode().trim();
                switch (repCode) {
                    case "10001001":
                        Log.d(TAG, "onSuccess: 重置密码成功");
                        handler.sendEmptyMessage(RESETPWD_10001001);
                        return;
                    case "40001001":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        // A parameter error gets no value of its own; the caller receives the same
                        // RESETPWD_40001003 as for a failed reset.
                        handler.sendEmptyMessage(RESETPWD_40001003);
                        return;
                    case "40001002":
                        Log.d(TAG, "onSuccess: 重置密码失改(reset password failed)");
                        handler.sendEmptyMessage(RESETPWD_40001003);
                        return;
                    // Session ended on the server. The login timeout is handled first, then the
                    // code 40000001 (HncatvConstant.USER_NOT_LOGIN) is passed on as the "what" value.
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未知返回码或解析异常
            Log.d(TAG, "onSuccess: 重置密码失败");
            handler.sendEmptyMessage(RESETPWD_40001003);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // SocketException is checked first, so its subclasses, such as
                // java.net.ConnectException, are all reported as NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // java.net.SocketTimeoutException extends InterruptedIOException, so connect and
                // read timeouts reach the Handler as CONNECT_TIMEOUT.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 重置密码失败");
            // A null throwable, or any throwable of another type, fails both instanceof checks and
            // ends up here.
            handler.sendEmptyMessage(RESETPWD_40001003);
        }
    }
}
