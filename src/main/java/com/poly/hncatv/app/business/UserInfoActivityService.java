/*
 * Fetches the user's account details for the user info screen, logging in first when the current
 * user is not a real logged-in user. userInfodetail starts either the query or a CA list login.
 * Both send their results to one main-thread handler, and a login success there goes on to the
 * query with the same request info. Each final result case calls ensureLayout, then either passes
 * the success payload to the activity or shows a failure toast. There is no cancel flag, so
 * results are applied whenever they arrive.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.UserInfoService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.UserInfoActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.UserInfoRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class UserInfoActivityService {
    
    /**
     * Used for log lines and as the tag on both HTTP requests started here.
     */
    private static final String TAG = UserInfoActivityService.class.getSimpleName(); 
    
    private final UserInfoActivity activity;
    
    /**
     * Query parameters, kept so the same query can run again after a login finishes first.
     */
    private final UserInfoRequestInfo info;
    
    
    public UserInfoActivityService(UserInfoActivity activity, UserInfoRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    
    /**
     * onUserInfoStart runs first. Every handled result code below calls ensureLayout, so the layout
     * is set up however the request ends.
     */
    public void userInfodetail() {
        activity.onUserInfoStart();
        if (HncatvUserUtils.isRealUserLogin()) { //真实用户登录,执行查询用户信息操作
            new UserInfoService(activity, info, mHandler).userInfodetail().setTag(TAG);
        } else { //不是真实用户登录,需要先执行用户登录
            // The CA list login uses getLoginRequestInfo. On success the handler starts
            // the user info query with the same info.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login()
            .setTag(TAG);
        }
    }
    
    
    /**
     * Bound to the main looper so activity callbacks and toasts run on the UI thread; message
     * codes without a case are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            try {
                switch (msg.what) {
                    //登录结果
                    case LoginService.LOGIN_10000401: //用户登录成功
                        Log.d(TAG, "handleMessage: " + "LoginService.LOGIN_10000401://用户登录成功");
                        // This case does not call ensureLayout itself, because the query it starts
                        // reports back to this same handler, and each of that query's result cases
                        // does.
                        new UserInfoService(activity, info, mHandler).userInfodetail().setTag(TAG);
                        break;
                    case LoginService.LOGIN_40000404: //用户登录失败
                        Log.d(TAG, "handleMessage: " + "LoginService.LOGIN_40000404://用户登录失败");
                        activity.ensureLayout();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                        
                    //查询用户信息结果
                    case UserInfoService.USERINFO_10001101: //查询用户信息成功
                        Log.d(TAG, "handleMessage: " + "UserInfoService.USERINFO_10001101://查询用户信息成功");
                        // The layout call comes first; the payload is passed to the activity
                        // afterwards.
                        activity.ensureLayout();
                        activity.handleUserInfoSuccess(msg.obj);
                        break;
                    case UserInfoService.USERINFO_40001101: //消息参数错误
                        Log.d(TAG, "handleMessage: " + "UserInfoService.USERINFO_40001103://消息参数错误");
                        activity.ensureLayout();
                        // A parameter error shows getInfo_onFailure_one, while the other query and
                        // login failures use getInfo_onFailure_two or fixed text.
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_one));
                        break;
                    case UserInfoService.USERINFO_40001102: //查询用户信息失败
                        Log.d(TAG, "handleMessage: " + "UserInfoService.USERINFO_40001103://查询用户信息失败");
                        activity.ensureLayout();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                    case UserInfoService.USERINFO_40001103: //查询用户信息失败
                        Log.d(TAG, "handleMessage: " + "UserInfoService.USERINFO_40001103://查询用户信息失败");
                        activity.ensureLayout();
                        // This failure case uses fixed text rather than a string resource.
                        HncatvApplicationUtils.showToastShort(activity, "查询用户信息失败.");
                        break;
                        
                        
                    case HncatvConstant.USER_NOT_LOGIN: //系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        activity.ensureLayout();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                        
                    case HncatvConstant.NETWORK_DISABLED: //无法连接到网络
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.ensureLayout();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                        break;
                        
                    case HncatvConstant.CONNECT_TIMEOUT: //与服务器的连接超时
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.ensureLayout();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                        break;
                }
            } catch (Exception e) {
                // An exception from any activity callback is printed and swallowed, so it does not
                // leave the main-thread handler.
                e.printStackTrace();
            }
        };
    };
    
    /* 获取登录请求参数对象 */
    @SuppressWarnings("unused")
    private LoginRequestInfo getLoginRequestInfo() {
        LoginRequestInfo loginRequestInfo;
        // Stored login parameters are reused when isLoginRequestInfoOk accepts them; otherwise a
        // new request is built from the Anonymous credentials plus the app version name, the OS
        // type and the device id from device registration.
        if (HncatvUserUtils.isLoginRequestInfoOk()) { //登录参数对象可用,直接取出
            loginRequestInfo = UserObjectUtils.getUser().getLoginRequestInfo();
        } else { //登录参数对象不可用,需要重新构造一个参数对象
            loginRequestInfo = new LoginRequestInfo();
            loginRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(HncatvApplication.getApplication()));
            loginRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(HncatvApplication.getApplication()));
            loginRequestInfo.setDid(DeviceRegResponseInfoUtils.getDid());
            loginRequestInfo.setUserid(Anonymous.getUserid());
            loginRequestInfo.setUserpwd(Anonymous.getUserpwd());
        }
        return loginRequestInfo;
    }
}
