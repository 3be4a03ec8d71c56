/*
 * Registers a user with the server. On success it builds and saves a local User from the
 * registration input and the returned token, then signals the caller's Handler. userRegister()
 * sends the request version and the JSON of the registration info, with no token field, and
 * installs the inner response handler. That handler reports a stored registration as
 * USERREG_10000701 and an existing registration as USERREG_40000702. Every other server error, an
 * empty token, or a parse problem is reported as USERREG_40000706. Transport failures map to
 * NETWORK_DISABLED, to CONNECT_TIMEOUT, or otherwise to USERREG_40000706.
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
import com.poly.hncatv.app.beans.User;
import com.poly.hncatv.app.beans.UserRegResponseInfo;
import com.poly.hncatv.app.beans.UserRegResponseListItem;
import com.poly.hncatv.app.beans.UserRegisterRequestInfo;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 用户注册服务接口
 * <p>
 * 提供用户服务功能，向服务器注册用户<br>
 * 获取用户TOKEN
 */

public class UserRegService {
    /**
     * Only three what values are defined here. The server codes 40000701 and 40000703 to 40000705
     * have no constants of their own and are all reported as USERREG_40000706.
     */
    public static final int USERREG_10000701 = 10000701;    // 用户注册成功
    public static final int USERREG_40000702 = 40000702;    // 已经注册错误
    public static final int USERREG_40000706 = 40000706;    // 用户注册失败

    private static final String TAG = UserRegService.class.getSimpleName();

    private Context context;                    // 上下文对象
    /**
     * Its did, userid, userpwd and nickname are copied into the saved User after a successful
     * registration, so it must still hold the submitted values when the response arrives.
     */
    private UserRegisterRequestInfo info;       // 用户注册请求信息
    private Handler handler;                    // 异步消息处理器

    public UserRegService(Context context, UserRegisterRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * 用户注册接口函数
     * <p>
     * 生成用户注册请求， 并向服务器提交请求
     * <p>
     * @return  请求句柄
     */
    public RequestHandle userRegister() {
        return HncatvHttpRequest.userRegister(context, getRequestParams(), new UserRegAsyncHttpResponseHandler());
    }

    /**
     * 获取请求参数对象
     * <p>
     * 生成消息请求参数内容
     * <p>
     * @return  参数对象
     */
    public RequestParams getRequestParams() {
        // Unlike the message query, no session token is added. Only the request version and the
        // wrapped registration info are sent.
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        requestParams.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        return requestParams;
    }

    /*
     * 判断用户注册响应对象内元素的值是否正确
     */
    private boolean isUserRegResponseInfoOk(UserRegResponseInfo userRegResponseInfo) {
        // Accepts the info only if its token has at least one non-space character. For example, a
        // token of "  " trims to length 0 and fails. A null info or null token throws inside the
        // try and also yields false.
        try {
            return (userRegResponseInfo.getToken().trim().length() > 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 用户注册响应对象
     */
    private class UserRegAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public UserRegAsyncHttpResponseHandler() {
            // Gives the base handler the registration response type that onSuccess casts response
            // to.
            super(new TypeToken<HncatvResponse<UserRegResponseListItem, UserRegResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString,
                              Object response) {
            super.onSuccess(statusCode, headers, responseString, response);
            PolyLogger.logInfo(TAG,
                    "onSuccess",
                    responseString);

            try {
                HncatvResponse<UserRegResponseListItem, UserRegResponseInfo> hncatvResponse =
                        (HncatvResponse<UserRegResponseListItem, UserRegResponseInfo>)response;
                // A null response or null code throws here and ends in the generic
                // USERREG_40000706 after the catch.
                String code = hncatvResponse.getCode().trim();
                switch (code) {
                    case "10000701":
                        // 用户注册成功
                        Log.d(TAG, "onSuccess: 用户注册成功");
                        UserRegResponseInfo userRegResponseInfo = hncatvResponse.getData().getInfo();
                        // When the token check fails, the break below leads to the
                        // USERREG_40000706 fallback instead of saving a user without a token.
                        if (isUserRegResponseInfoOk(userRegResponseInfo)) {
                            // The User is assembled locally. Its login request comes from the
                            // registration info plus the current app version and OS type. Its
                            // login response holds only the submitted nickname and the trimmed
                            // server token.
                            User user = new User();     // 新建用户

                            LoginRequestInfo loginRequestInfo = new LoginRequestInfo();    // 更新用户登录请求信息
                            loginRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(context));
                            loginRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(context));
                            loginRequestInfo.setDid(info.getDid());
                            loginRequestInfo.setUserid(info.getUserid());
                            loginRequestInfo.setUserpwd(info.getUserpwd());
                            user.setLoginRequestInfo(loginRequestInfo);   // 设置用户登录请求信息

                            LoginResponseInfo loginResponseInfo = new LoginResponseInfo();
                            loginResponseInfo.setNickname(info.getNickname());      // 设置昵称
                            loginResponseInfo.setToken(userRegResponseInfo.getToken().trim());
                            user.setLoginResponseInfo(loginResponseInfo);     // 设置用户登录响应信息

                            // The user is placed on the application before
                            // UserObjectUtils.saveUser(), which takes no argument. Success is
                            // signalled only after both steps finish without throwing.
                            HncatvApplication application = HncatvApplication.getApplication();
                            application.setUser(user);
                            UserObjectUtils.saveUser();

                            // 系统用户注册成功
                            handler.sendEmptyMessage(USERREG_10000701);
                            return;
                        }

                        break;
                    // The parameter error, the wrong or expired SMS code, and the processing error
                    // each log their own reason. The receiver cannot tell them apart, because all
                    // of them send USERREG_40000706.
                    case "40000701":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(USERREG_40000706);
                        return;
                    // Already-registered is the only server error with its own outcome.
                    case "40000702":
                        Log.d(TAG, "onSuccess: 已经注册错误");
                        handler.sendEmptyMessage(USERREG_40000702);
                        return;
                    case "40000703":
                        Log.d(TAG, "onSuccess: 短信验证码错误");
                        handler.sendEmptyMessage(USERREG_40000706);
                        return;
                    case "40000704":
                        Log.d(TAG, "onSuccess: 短信验证码失效");
                        handler.sendEmptyMessage(USERREG_40000706);
                        return;
                    case "40000705":
                        Log.d(TAG, "onSuccess: 注册处理异常");
                        handler.sendEmptyMessage(USERREG_40000706);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for an unknown code, a failed token check, or any exception above, including
            // one thrown while building or saving the user.
            Log.d(TAG, "onSuccess: 用户注册失败");
            handler.sendEmptyMessage(USERREG_40000706);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e,
                              String responseString, Object errorResponse) {
            super.onFailure(statusCode, headers, e, responseString, errorResponse);
            PolyLogger.logError(TAG,
                    "onFailure",
                    PolyTools.throwToString(e));

            try {
                // Same mapping as the message query: SocketException maps to NETWORK_DISABLED,
                // InterruptedIOException (including timeouts) to CONNECT_TIMEOUT, and anything
                // else to USERREG_40000706.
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
            Log.d(TAG, "onFailure: 用户注册失败");
            handler.sendEmptyMessage(USERREG_40000706);
        }
    }
}
