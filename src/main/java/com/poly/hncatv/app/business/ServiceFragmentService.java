/*
 * Loads banner information for the service fragment, first choosing a login path from the current
 * user's state. bannerinfo tells the fragment that loading has started, then either requests
 * banners directly, logs a real user in again after a login timeout, or logs in as a common user.
 * Each path reports to one main-thread handler, whose login-success case then requests the
 * banners. Every result case except login success calls handleBannerInfoFinished, and failure
 * cases add a toast. There is no cancel flag, so every result that reaches the handler is acted
 * on.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.BannerInfoService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.fragments.ServiceFragment;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class ServiceFragmentService {
    
    /**
     * Used for log lines and as the tag on each HTTP request started here.
     */
    private static final String TAG = ServiceFragmentService.class.getSimpleName();
    
    private ServiceFragment fragment;
    
    
    public ServiceFragmentService(ServiceFragment fragment) {
        this.fragment = fragment;
    }
    
    
    public void bannerinfo() {
        // Called before branching, so the fragment enters its loading state whichever request is
        // sent.
        fragment.onBannerInfoStart();
        
        if (HncatvUserUtils.isCommonUserLogin()) { //普通用户登录,执行获取Banner广告信息操作
            new BannerInfoService(fragment.getActivity(), fragment.getBannerInfoRequestInfo(), mHandler).bannerinfo()
                    .setTag(TAG);
        } else if (HncatvUserUtils.isRealUserLoginTimeout()) { //真实用户登录超时,执行真实用户登录操作
            // A real user whose login timed out logs in again with the parameters read directly
            // from the current user object, not with those built by getLoginRequestInfo.
            new CaListLoginService(fragment.getActivity(), UserObjectUtils.getUser().getLoginRequestInfo(), mHandler)
                    .login().setTag(TAG);
        } else { //其他情况,需要先执行普通用户登录操作
            // Any other state, including no login at all, falls back to a common user login.
            new CommonLoginService(fragment.getActivity(), getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }
    
    /**
     * Bound to the main looper so fragment callbacks and toasts run on the UI thread; message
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
                        // After either login path succeeds, banners are requested with fresh
                        // request info from the fragment and this same handler, so the banner
                        // result returns to this switch.
                        new BannerInfoService(fragment.getActivity(), fragment.getBannerInfoRequestInfo(), mHandler)
                                .bannerinfo().setTag(TAG);
                        break;
                        
                    case LoginService.LOGIN_40000404: //用户登录失败
                        Log.d(TAG, "handleMessage: " + "LoginService.LOGIN_40000404://用户登录失败");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.getInfo_onFailure_one));
                        break;
                        
                    //获取Banner信息结果
                    case BannerInfoService.BANNERINFO_10000601: //Banner宣传信息获取成功
                        Log.d(TAG, "handleMessage: " + "BannerInfoService.BANNERINFO_10000601://Banner宣传信息获取成功");
                        // The payload is handed to the fragment before handleBannerInfoFinished
                        // ends the loading state.
                        fragment.handleBannerInfoSuccess(msg.obj);
                        fragment.handleBannerInfoFinished();
                        break;
                        
                    case BannerInfoService.BANNERINFO_10000602: //已经是最新版本
                        Log.d(TAG, "handleMessage: " + "BannerInfoService.BANNERINFO_10000602://已经是最新版本");
                        // This code carries no banner payload; the fragment refreshes its page
                        // instead of receiving new data.
                        fragment.refreshPage();
                        fragment.handleBannerInfoFinished();
                        break;
                        
                    case BannerInfoService.BANNERINFO_40000601: //Banner宣传信息获取失败，消息参数错误
                        Log.d(TAG, "handleMessage: " + "BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败，消息参数错误");
                        fragment.handleBannerInfoFinished();
                        // A parameter error shows getInfo_onFailure_two, while the other failure
                        // cases use getInfo_onFailure_one, a network message or fixed text.
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                        
                    case BannerInfoService.BANNERINFO_40000602: //Banner宣传信息获取失败
                        Log.d(TAG, "handleMessage: " + "BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.getInfo_onFailure_one));
                        break;
                        
                    case HncatvConstant.USER_NOT_LOGIN: //系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.getInfo_onFailure_one));
                        break;
                        
                    case HncatvConstant.NETWORK_DISABLED: //无法连接到网络
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.app_msg_network_disabled));
                        break;
                        
                    case HncatvConstant.CONNECT_TIMEOUT: //与服务器的连接超时
                        Log.d(TAG, "handleMessage: " + "HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment,
                                fragment.getString(R.string.app_msg_connect_timeout));
                        break;
                        
                    case BannerInfoService.BANNERINFO_40000603: //Banner宣传信息获取失败
                        Log.d(TAG, "handleMessage: " + "BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败");
                        fragment.handleBannerInfoFinished();
                        // This failure case uses fixed text rather than a string resource.
                        HncatvApplicationUtils.showToastShort(fragment, "获取广告信息失败.");
                        break;
                }
            } catch (Exception e) {
                // An exception from any fragment callback is printed and swallowed, so it does not
                // leave the main-thread handler.
                e.printStackTrace();
            }
        };
    };
    
    /* 获取登录请求参数对象 */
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
