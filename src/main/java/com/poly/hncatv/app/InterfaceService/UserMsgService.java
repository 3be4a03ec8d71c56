/*
 * Queries the server for the current user's messages and reports the outcome to a caller-supplied
 * Handler, as a Message whose what value is one of the codes below. usermsg() builds form
 * parameters from the request info, the app's request version string and the session token, then
 * passes them to HncatvHttpRequest along with an inner response handler. That handler first turns
 * the server's string code into an int state, then turns the state into a Handler message. Results
 * that carry data send the parsed response as the message object; all other results send empty
 * messages. An unrecognized code, an exception while reading the response, or a transport failure
 * other than a socket or timeout error ends in USERMSG_40001203.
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
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.beans.UserMsgResponseInfo;
import com.poly.hncatv.app.beans.UserMsgResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 用户消息服务接口
 * <p>
 * 提供用户消息服务功能，向系统查询用户消息
 */

public class UserMsgService {
    /**
     * Each constant equals the number of the server code it reports, so server code "10001201" is
     * posted as what 10001201. The server code "40001203" has no case in the switch below, so
     * USERMSG_40001203 is only sent from the fallback paths.
     */
    public static final int USERMSG_10001201 = 10001201;   // 存在信息成功返回
    public static final int USERMSG_10001202 = 10001202;   // 私有信息成功返回
    public static final int USERMSG_10001203 = 10001203;   // 公有信息成功返回
    public static final int USERMSG_10001204 = 10001204;   // 信息查询成功但无更新消息
    public static final int USERMSG_40001201 = 40001201;   // 消息参数错误
    public static final int USERMSG_40001202 = 40001202;   // 信息查询失败(user message failed)
    public static final int USERMSG_40001203 = 40001203;   // 信息查询失败

    private static final String TAG = UserMsgService.class.getSimpleName();

    private Context context;        // 上下文对象
    private UserMsgRequestInfo info;    // 消息请求信息
    /**
     * Receives every result, and both callbacks use it without a null check. The final fallback
     * sends sit outside any try, so a null handler there throws.
     */
    private Handler handler;        // 异步消息处理器

    public UserMsgService(Context context, UserMsgRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * 用户消息接口函数
     * <p>
     * 生成消息请求， 并向服务器提交请求
     * <p>
     * @return  请求句柄
     */
    public RequestHandle usermsg() {
        // Parameters are built when this is called, so changes made to info, or to the stored
        // token, before the call are sent. Each request gets a new response handler.
        return HncatvHttpRequest.usermsg(context, getRequestParams(), new UserMsgAsyncHttpResponseHandler());
    }

    /**
     * 获取请求参数对象
     * <p>
     * 生成消息请求参数内容
     * <p>
     * @return  参数对象
     */
    public RequestParams getRequestParams() {
        // Sends three form fields: the request version, the JSON of info wrapped in HncatvRequest,
        // and the session token as HncatvUserUtils returns it at this moment.
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        requestParams.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        requestParams.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return requestParams;
    }

    /*
     * 消息服务响应对象
     */
    private class UserMsgAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public UserMsgAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime, so the base
            // handler receives the full HncatvResponse<UserMsgResponseListItem,
            // UserMsgResponseInfo> type. onSuccess casts response to that same type.
            super(new TypeToken<HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString,
                              Object response) {
            super.onSuccess(statusCode, headers, responseString, response);
            PolyLogger.logInfo(TAG,
                    "onSuccess",
                    responseString);

            try {
                // If response is null or of another type, or its code is null, the cast or trim()
                // throws, and the catch below turns that into the generic failure message.
                HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo> hncatvResponse =
                        (HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo>)response;
                String code = hncatvResponse.getCode().trim();
                int state = -1; // -1 未知错误
                // Reduces the string code to a small state number. A code without a case, such as
                // "40001203" or "99999999", leaves state at -1, and the second switch then falls
                // through to the fallback.
                switch (code) {
                    case "10001201":    // 存在信息成功返回
                        state = 0;
                        break;
                    case "10001202":    // 私有信息成功返回
                        state = 1;
                        break;
                    case "10001203":    // 公有信息成功返回
                        state = 2;
                        break;
                    case "10001204":    // 信息查询成功但无更新消息
                        state = 3;
                        break;
                    case "40001201":    // 消息参数错误
                        state = 4;
                        break;
                    // This code has no constant in this class. It is posted as
                    // HncatvConstant.USER_NOT_LOGIN.
                    case "40000001":    // 系统已经退出
                        state = 5;
                        break;
                    case "40001202":    // 信息查询失败
                        state = 6;
                        break;
                    default:
                        break;
                }

                // States 0 to 2 attach hncatvResponse as msg.obj so the receiver can read the
                // returned data. State 3 and the error states send only the what value. Every case
                // returns, so only state -1 reaches the code after the try.
                switch (state) {
                    case 0:
                        Log.d(TAG, "onSuccess: 存在信息成功返回");
                        handler.sendMessage(handler.obtainMessage(USERMSG_10001201, hncatvResponse));
                        return;
                    case 1:
                        Log.d(TAG, "onSuccess: 私有信息成功返回");
                        handler.sendMessage(handler.obtainMessage(USERMSG_10001202, hncatvResponse));
                        return;
                    case 2:
                        Log.d(TAG, "onSuccess: 公有信息成功返回");
                        handler.sendMessage(handler.obtainMessage(USERMSG_10001203, hncatvResponse));
                        return;
                    case 3:
                        Log.d(TAG, "onSuccess: 信息查询成功但无更新消息");
                        handler.sendEmptyMessage(USERMSG_10001204);
                        return;
                    case 4:
                        Log.d(TAG, "onSuccess: 消息参数错误   ");
                        handler.sendEmptyMessage(USERMSG_40001201);
                        return;
                    case 5:
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // 用户登录超时
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case 6:
                        Log.d(TAG, "onSuccess: 信息查询失败(user message failed)");
                        handler.sendEmptyMessage(USERMSG_40001202);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for state -1 or after any exception caught above. It sits outside the try,
            // so it still runs when parsing fails.
            Log.d(TAG, "onSuccess: 信息查询失败");
            handler.sendEmptyMessage(USERMSG_40001203);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e,
                              String responseString, Object errorResponse) {
            super.onFailure(statusCode, headers, e, responseString, errorResponse);
            PolyLogger.logError(TAG,
                    "onFailure",
                    PolyTools.throwToString(e));

            try {
                // SocketException maps to NETWORK_DISABLED. InterruptedIOException, which includes
                // socket timeouts, maps to CONNECT_TIMEOUT. Any other throwable, or a null e
                // (instanceof is false), falls through to USERMSG_40001203.
                if (e instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }

                if (e instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d(TAG, "onFailure: 信息查询失败");
            handler.sendEmptyMessage(USERMSG_40001203);
        }
    }
}
