/*
 * Sends a password change for the logged-in user, authenticated with the current token, and
 * reports the result to a Handler as a message code. modifypwd() builds the form parameters and
 * hands them, with an inner response handler, to HncatvHttpRequest.modifypwd. On code 10000901 the
 * handler first writes the new password into the saved user's login info, then signals success.
 * Code 40000001 ends the session through HncatvUserUtils.userLoginTimeout and sends
 * USER_NOT_LOGIN. Other codes, unreadable responses and transport failures other than network or
 * timeout errors all end in MODIFYPWD_40000903.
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
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.ModifyPwdRequestInfo;
import com.poly.hncatv.app.beans.ModifyPwdResponseInfo;
import com.poly.hncatv.app.beans.ModifyPwdResponseListItem;
import com.poly.hncatv.app.beans.User;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class ModifyPwdService {
    /**
     * Message what values. MODIFYPWD_40000903 is the single failure value, shared by the parameter
     * error, code 40000902, unknown codes and all fallbacks.
     */
    public static final int MODIFYPWD_10000901 = 10000901;
    public static final int MODIFYPWD_40000903 = 40000903;
    private static final String TAG = ModifyPwdService.class.getSimpleName();
    private final Context context;
    private final Handler handler;
    private final ModifyPwdRequestInfo info;

    public ModifyPwdService(Context context, ModifyPwdRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Returns the handle at once; the outcome comes later as a Handler message.
     */
    public RequestHandle modifypwd() {
        return HncatvHttpRequest.modifypwd(this.context, getRequestParams(), new ModifyPwdAsyncHttpResponseHandler());
    }

    /**
     * Same parameters as the login request plus the token. The token is read from HncatvUserUtils
     * when this method runs, so a token refreshed after construction is still picked up.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(this.context.getString(R.string.app_request_reqvsn), this.context.getString(R.string.mainactivity_reqvsn));
        params.put(this.context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        params.put(this.context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    /**
     * Copies the new password into the login request info of the user returned by
     * UserObjectUtils.getUser(), then calls saveUser(). A missing user or login info throws, and
     * the exception is swallowed here. In that case the caller still receives the success message.
     */
    private void updateLoginRequestInfo() {
        try {
            User user = UserObjectUtils.getUser();
            LoginRequestInfo loginRequestInfo = user.getLoginRequestInfo();
            loginRequestInfo.setUserpwd(this.info.getNewpwd());
            UserObjectUtils.saveUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ModifyPwdAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public ModifyPwdAsyncHttpResponseHandler() {
            // The TypeToken keeps the generic response type at runtime for the base handler to
            // parse into.
            super(new TypeToken<HncatvResponse<ModifyPwdResponseListItem, ModifyPwdResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(ModifyPwdService.TAG, "onSuccess", rawJsonResponse);
            try {
                // A wrong object type, a null code or a null response throws. The catch then sends
                // the generic failure message.
                HncatvResponse<ModifyPwdResponseListItem, ModifyPwdResponseInfo> hncatvResponse = (HncatvResponse) response;
                String code = hncatvResponse.getCode().trim();
                // The c numbers do not follow the code order: 40000001 is 2 and 40000901 is 1. An
                // unlisted code leaves -1, which hits default and then the failure message below.
                int c = -1;
                switch (code) {
                    case "10000901":
                        c = 0;
                        break;
                    case "40000001":
                        c = 2;
                        break;
                    case "40000901":
                        c = 1;
                        break;
                    case "40000902":
                        c = 3;
                        break;
                }
                switch (c) {
                    case 0:
                        Log.d(ModifyPwdService.TAG, "onSuccess: 修改密码成功");
                        // The stored password is updated before the message is sent, so the
                        // receiver sees the new value if it reads the saved user.
                        ModifyPwdService.this.updateLoginRequestInfo();
                        ModifyPwdService.this.handler.sendEmptyMessage(ModifyPwdService.MODIFYPWD_10000901);
                        return;
                    case 1:
                        Log.d(ModifyPwdService.TAG, "onSuccess: 消息参数错误");
                        ModifyPwdService.this.handler.sendEmptyMessage(ModifyPwdService.MODIFYPWD_40000903);
                        return;
                    case 2:
                        Log.d(ModifyPwdService.TAG, "onSuccess: 系统已经退出");
                        // The session is marked as timed out before USER_NOT_LOGIN is sent, so the
                        // receiver handles it with the user already logged out.
                        HncatvUserUtils.userLoginTimeout();
                        ModifyPwdService.this.handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case 3:
                        Log.d(ModifyPwdService.TAG, "onSuccess: 修改密码失改(modify password failed)");
                        ModifyPwdService.this.handler.sendEmptyMessage(ModifyPwdService.MODIFYPWD_40000903);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for unlisted codes and after any exception caught above.
            Log.d(ModifyPwdService.TAG, "onSuccess: 修改密码失改");
            ModifyPwdService.this.handler.sendEmptyMessage(ModifyPwdService.MODIFYPWD_40000903);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(ModifyPwdService.TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // SocketException and its subclasses, such as a refused connection, are reported
                // as NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(ModifyPwdService.TAG, "onFailure: 无法连接到网络");
                    ModifyPwdService.this.handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                } else if (throwable instanceof InterruptedIOException) {
                    Log.d(ModifyPwdService.TAG, "onFailure: 与服务器的连接超时");
                    ModifyPwdService.this.handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other throwable, or a null one, gives the generic failure value.
            Log.d(ModifyPwdService.TAG, "onFailure: 修改密码失改");
            ModifyPwdService.this.handler.sendEmptyMessage(ModifyPwdService.MODIFYPWD_40000903);
        }
    }
}
