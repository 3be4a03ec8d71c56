/*
 * Sends a login request and turns the server's answer into one Handler message whose what value
 * tells the caller the outcome. The constructor keeps the context, the request info and the
 * Handler. login() builds form parameters from them and passes them, with an inner response
 * handler, to HncatvHttpRequest.login. On an HTTP success the inner handler reads the response
 * code. For the two accepted codes it stores a new User on the application and persists it before
 * signalling. Other codes, an unreadable body and transport errors end in a failure, network or
 * timeout message instead.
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
import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.LoginResponseInfo;
import com.poly.hncatv.app.beans.LoginResponseListItem;
import com.poly.hncatv.app.beans.User;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.UserObjectUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class LoginService {
    /**
     * Values sent as Handler message what codes. LOGIN_40000404 is shared by the parameter-error
     * code, the login-error code, unknown codes and every fallback failure, so a receiver cannot
     * tell these apart.
     */
    public static final int LOGIN_10000401 = 10000401;
    public static final int LOGIN_10000402 = 10000402;
    public static final int LOGIN_40000402 = 40000402;
    public static final int LOGIN_40000404 = 40000404;
    private static final String TAG = LoginService.class.getSimpleName();
    /**
     * Used both to read the request parameter names from string resources and to issue the
     * request.
     */
    private Context context;
    private Handler handler;
    /**
     * Serialized into the request and later copied into the stored User on a successful login.
     */
    private LoginRequestInfo info;

    public LoginService(Context context, LoginRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Returns the handle so the caller can cancel or track the call; the result arrives later
     * through the inner handler.
     */
    public RequestHandle login() {
        return HncatvHttpRequest.login(this.context, getRequestParams(), new LoginAsyncHttpResponseHandler());
    }

    /**
     * Both parameter names and the version value come from string resources. The para value is the
     * Gson JSON of HncatvRequest wrapping the login info. Unlike the two password services, no
     * token is added, since login is what obtains one.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(this.context.getString(R.string.app_request_reqvsn), this.context.getString(R.string.mainactivity_reqvsn));
        params.put(this.context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        return params;
    }

    /**
     * Accepts the response only when both nickname and token are non-blank after trimming. A null
     * info, nickname or token throws a NullPointerException, which is caught here and gives false.
     * Example: nickname "Ann" with token "  " trims to length 0, so the result is false.
     */
    private boolean isLoginResponseInfoOk(LoginResponseInfo info) {
        try {
            String nickname = info.getNickname();
            String token = info.getToken();
            if (nickname.trim().length() > 0) {
                if (token.trim().length() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps each finished HTTP exchange onto exactly one of the outer class's Handler messages.
     */
    private class LoginAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public LoginAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the full generic type
            // HncatvResponse<LoginResponseListItem, LoginResponseInfo> at runtime and hands it to
            // the base handler.
            super(new TypeToken<HncatvResponse<LoginResponseListItem, LoginResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            // the raw response carries the session token, so only the status is logged
            PolyLogger.logInfo(LoginService.TAG, "onSuccess", String.valueOf(statusCode));
            try {
                // If the parsed object is not an HncatvResponse, the cast throws. The catch below
                // then routes to the generic failure message.
                HncatvResponse<LoginResponseListItem, LoginResponseInfo> hncatvResponse = (HncatvResponse) response;
                // A null code throws and also ends in failure. Trimming lets a padded code such as
                // " 10000401 " still match.
                String code = hncatvResponse.getCode().trim();
                // c stays -1 for any code not listed. No case in the second switch matches -1, so
                // control falls to the failure message at the end. Example: "50000000" gives -1
                // and then LOGIN_40000404.
                int c = -1;
                switch (code) {
                    case "10000401":
                        c = 0;
                        break;
                    case "10000402":
                        c = 1;
                        break;
                    case "40000401":
                        c = 2;
                        break;
                    case "40000402":
                        c = 3;
                        break;
                    case "40000403":
                        c = 4;
                        break;
                }
                switch (c) {
                    case 0:
                        Log.d(LoginService.TAG, "onSuccess: 用户登录成功");
                        // A null data object throws here and is caught, giving the failure
                        // message.
                        LoginResponseInfo loginResponseInfo = hncatvResponse.getData().getInfo();
                        // If the check fails, the break leaves the switch and the code sends
                        // LOGIN_40000404 instead of storing a user.
                        if (LoginService.this.isLoginResponseInfoOk(loginResponseInfo)) {
                            // The User pairs the info that was sent with the server's reply. It is
                            // set on the application and saved before the message goes out, so the
                            // message's receiver can already read it.
                            User user = new User();
                            user.setLoginRequestInfo(LoginService.this.info);
                            user.setLoginResponseInfo(loginResponseInfo);
                            HncatvApplication.getApplication().setUser(user);
                            UserObjectUtils.saveUser();
                            LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_10000401);
                            return;
                        }
                        break;
                    case 1:
                        Log.d(LoginService.TAG, "onSuccess: 未绑定智能卡");
                        // Code 10000402 stores the user exactly as case 0 does; only the message
                        // differs.
                        LoginResponseInfo loginResponseInfo2 = hncatvResponse.getData().getInfo();
                        if (LoginService.this.isLoginResponseInfoOk(loginResponseInfo2)) {
                            User user2 = new User();
                            user2.setLoginRequestInfo(LoginService.this.info);
                            user2.setLoginResponseInfo(loginResponseInfo2);
                            HncatvApplication.getApplication().setUser(user2);
                            UserObjectUtils.saveUser();
                            LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_10000402);
                            return;
                        }
                        break;
                    // Server codes 40000401 and 40000403 both map to LOGIN_40000404. Only 40000402
                    // gets its own message.
                    case 2:
                        Log.d(LoginService.TAG, "onSuccess: 消息参数错误");
                        LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        return;
                    case 3:
                        Log.d(LoginService.TAG, "onSuccess: 用户名或密码错误");
                        LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_40000402);
                        return;
                    case 4:
                        Log.d(LoginService.TAG, "onSuccess: 用户登录错误");
                        LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_40000404);
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for unlisted codes, for an accepted code whose info fails the check, and
            // after any caught exception.
            Log.d(LoginService.TAG, "onSuccess: 用户登录失败");
            LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_40000404);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(LoginService.TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // ConnectException is a SocketException subclass, so a refused connection is
                // reported as NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(LoginService.TAG, "onFailure: 无法连接到网络");
                    LoginService.this.handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                } else if (throwable instanceof InterruptedIOException) {
                    Log.d(LoginService.TAG, "onFailure: 与服务器的连接超时");
                    LoginService.this.handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other throwable, including a null one (instanceof is false for null), ends in
            // LOGIN_40000404.
            Log.d(LoginService.TAG, "onFailure: 用户登录失败");
            LoginService.this.handler.sendEmptyMessage(LoginService.LOGIN_40000404);
        }
    }
}
