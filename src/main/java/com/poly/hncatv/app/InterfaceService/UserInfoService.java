/*
 * Queries user information for a prepared UserInfoRequestInfo and reports the result to a Handler.
 * userInfodetail builds the version, JSON para and token parameters through getRequestParams. It
 * hands them, with a UserInfoAsyncHttpResponseHandler, to HncatvHttpRequest.getUserInfo and
 * returns the RequestHandle. The response is cast to an HncatvResponse typed with the WUserReg
 * beans; a success posts it as msg.obj, and each other outcome posts an empty message with its own
 * "what" value.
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
import com.poly.hncatv.app.beans.UserInfoRequestInfo;
import com.poly.hncatv.app.beans.WUserRegResponseInfo;
import com.poly.hncatv.app.beans.WUserRegResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class UserInfoService {
    private static final String TAG = UserInfoService.class.getSimpleName();
    /**
     * Handler "what" values. Unlike the other services, 40001101
     * and 40001102 each get their own value, and 40001103 is used only for unknown codes, parse
     * errors and unclassified transport failures.
     */
    public static final int USERINFO_10001101 = 10001101;
    public static final int USERINFO_40001101 = 40001101;
    public static final int USERINFO_40001102 = 40001102;
    public static final int USERINFO_40001103 = 40001103;
    /**
     * The fields are not final, but in this class they are assigned only in the constructor.
     */
    private UserInfoRequestInfo info;
    private Handler handler;
    private Context context;

    public UserInfoService(Context context, UserInfoRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Each call builds fresh parameters and a new handler, so calling it again repeats the query
     * with the same info.
     */
    public RequestHandle userInfodetail() {
        return HncatvHttpRequest.getUserInfo(context, getRequestParams(), new UserInfoAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        // The token is read from HncatvUserUtils at call time, so a token stored after
        // construction is still used by the next call.
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    private class UserInfoAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public UserInfoAsyncHttpResponseHandler() {
            // The TypeToken carries the WUserReg response bean types, and the cast in onSuccess
            // depends on it.
            super(new TypeToken<HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                @SuppressWarnings({ "unchecked", "RedundantCast" })
                HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> rx = (HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo>) response;
                // trim() makes a padded code such as "10001101 " match its case.
                String repCode = rx.getCode().trim();
                switch (repCode) {
                    case "10001101":
                        Log.d(TAG, "onSuccess: 查询用户信息成功");
                        // msg.obj carries the whole response; the receiving Handler must cast it
                        // back to the same generic HncatvResponse type.
                        handler.sendMessage(handler.obtainMessage(USERINFO_10001101, rx));
                        return;
                    case "40001101":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        // A parameter error has its own value here, so the caller can tell it
                        // apart from a failed query, which is reported as USERINFO_40001102.
                        handler.sendEmptyMessage(USERINFO_40001101);
                        return;
                    case "40001102":
                        Log.d(TAG, "onSuccess: 查询用户信息失败(query goods detail failed)");
                        handler.sendEmptyMessage(USERINFO_40001102);
                        return;
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout runs before USER_NOT_LOGIN is posted to the Handler.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A null code or a failed cast lands here and is reported as USERINFO_40001103.
                e.printStackTrace();
            }
            // 未知返回码或解析异常
            Log.d(TAG, "onSuccess: 查询用户信息失败");
            handler.sendEmptyMessage(USERINFO_40001103);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // ConnectException and the other SocketException subclasses map to
                // NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // Timeouts such as SocketTimeoutException extend InterruptedIOException and map to
                // CONNECT_TIMEOUT.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 查询用户信息失败");
            // A null throwable, or any throwable of another type, fails both checks and is
            // reported with the shared failure value.
            handler.sendEmptyMessage(USERINFO_40001103);
        }
    }
}
