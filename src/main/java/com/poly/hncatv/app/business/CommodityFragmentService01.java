/*
 * Loads banner promotion data for a CommodityFragment and hands the result or failure back to it.
 * A logged-in real user gets a BannerInfoService request straight away. Otherwise
 * CaListLoginService runs first, and its LOGIN_10000401 message starts the banner request through
 * the same mHandler. Each result except login success ends with fragment.handleBannerInfoFinished;
 * success first passes msg.obj to handleBannerInfoSuccess.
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
import com.poly.hncatv.app.fragments.CommodityFragment;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class CommodityFragmentService01 {
    private static final String TAG = CommodityFragmentService01.class.getSimpleName();
    /**
     * Supplies the Activity used as Context, the banner request data and the result callbacks.
     */
    private CommodityFragment fragment;


    public CommodityFragmentService01(CommodityFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * The banner request data is read fresh from the fragment each time a request starts, both
     * here and after login.
     */
    public void bannerinfo() {
        if (HncatvUserUtils.isRealUserLogin()) {
            new BannerInfoService(fragment.getActivity(), fragment.getBannerInfoRequestInfo(), mHandler).bannerinfo().setTag(TAG);
        } else {
            // For a real user, CaListLoginService also checks the card list before it reports
            // success. A failed card list therefore arrives here as LOGIN_40000404 and ends the
            // load without a banner request.
            new CaListLoginService(fragment.getActivity(), getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case BannerInfoService.BANNERINFO_10000601://Banner宣传信息获取成功
                        Log.d(TAG, "handleMessage: BannerInfoService.BANNERINFO_10000601://Banner宣传信息获取成功");
                        // msg.obj is passed on untouched; its type is whatever BannerInfoService
                        // places there. Finishing comes after the data is handed over.
                        fragment.handleBannerInfoSuccess(msg.obj);
                        fragment.handleBannerInfoFinished();
                        break;
                    case BannerInfoService.BANNERINFO_10000602://已经是最新版本
                        Log.d(TAG, "handleMessage: BannerInfoService.BANNERINFO_10000602://已经是最新版本");
                        // Nothing new to show, so loading simply finishes with no toast.
                        fragment.handleBannerInfoFinished();
                        break;
                    case BannerInfoService.BANNERINFO_40000601://Banner宣传信息获取失败
                        Log.d(TAG, "handleMessage: BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                    case BannerInfoService.BANNERINFO_40000602://Banner宣传信息获取失败
                        Log.d(TAG, "handleMessage: BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                    case BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败
                        Log.d(TAG, "handleMessage: BannerInfoService.BANNERINFO_40000603://Banner宣传信息获取失败");
                        fragment.handleBannerInfoFinished();
                        // Uses a literal message instead of a string resource, as do the
                        // logged-out and login-failure branches.
                        HncatvApplicationUtils.showToastShort(fragment, "获取广告信息失败.");
                        break;
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;
                    case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, "获取广告信息失败.");
                        break;
                    case LoginService.LOGIN_10000401://用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Login done, so the banner request starts with this handler, and its
                        // result re-enters this switch.
                        new BannerInfoService(fragment.getActivity(), fragment.getBannerInfoRequestInfo(), mHandler).bannerinfo().setTag(TAG);
                        break;
                    case LoginService.LOGIN_40000404://用户登录失败
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        // Loading is finished here too, so the fragment is not left waiting after
                        // a failed login.
                        fragment.handleBannerInfoFinished();
                        HncatvApplicationUtils.showToastShort(fragment, "获取广告信息失败.");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the stored user's login request when HncatvUserUtils.isLoginRequestInfoOk reports it
     * usable. Otherwise it builds anonymous credentials with the app version, OS type and current
     * device id.
     */
    private LoginRequestInfo getLoginRequestInfo() {
        LoginRequestInfo info;
        if (HncatvUserUtils.isLoginRequestInfoOk()) {
            info = UserObjectUtils.getUser().getLoginRequestInfo();
        } else {
            info = new LoginRequestInfo();
            info.setAppvsn(SteelApplicationUtil.getAppVersionName(HncatvApplication.getApplication()));
            info.setOstype(HncatvRequestParamUtils.getOstype(HncatvApplication.getApplication()));
            info.setDid(DeviceRegResponseInfoUtils.getDid());
            info.setUserid(Anonymous.getUserid());
            info.setUserpwd(Anonymous.getUserpwd());
        }
        return info;
    }
}
