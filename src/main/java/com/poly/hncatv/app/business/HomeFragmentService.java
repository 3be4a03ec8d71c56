/*
 * Loads the home page data for a HomeFragment, logging in first when needed, and reports the
 * outcome through the fragment's swipe-refresh spinner, toasts and callbacks. homeinfo() picks one
 * of three requests by login state and hands each the same main-thread Handler. That Handler turns
 * each result code into UI work. After a successful login it sends the home info request itself,
 * so a login and the page load form one chain. The spinner is switched on at the start and
 * switched off by the Handler on each terminal code it handles.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.HomeInfoService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.fragments.HomeFragment;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class HomeFragmentService {
    private static final String TAG = HomeFragmentService.class.getSimpleName();

    private HomeFragment fragment;

    public HomeFragmentService(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public void homeinfo() {
        // The spinner is started only if it is not already running, so a pull-to-refresh that
        // already shows it is left alone; mHandler stops it later.
        if (!fragment.swipeRefreshLayout.isRefreshing()) {
            fragment.swipeRefreshLayout.setRefreshing(true);
        }
        // A valid common login goes straight to the home info request. A timed-out real-user login
        // logs in again with the cached request info. Any other state does a fresh login built by
        // getLoginRequestInfo(). Each request is tagged with this class name.
        if (HncatvUserUtils.isCommonUserLogin()) {
            new HomeInfoService(fragment.getActivity(), fragment.getHomeInfoRequestInfo(), mHandler).homeInfo().setTag(TAG);// 用户已经登录并且在登录有效期内,获取首页信息接口
        } else if (HncatvUserUtils.isRealUserLoginTimeout()) {
            new CaListLoginService(fragment.getActivity(), UserObjectUtils.getUser().getLoginRequestInfo(), mHandler).login().setTag(TAG);// 用户登录过并且在登录有效期外,用户登录接口(获取用户智能卡号列表接口)
        } else {
            new CommonLoginService(fragment.getActivity(), getLoginRequestInfo(), mHandler).login().setTag(TAG);// 用户没有登录过,也不能认定是超过有效期,用户登录接口
        }
    }

    /**
     * Reuses the request info of the last successful login when HncatvUserUtils reports it valid.
     * Otherwise it builds a new one from the app version name, OS type, registered device id and
     * the Anonymous user id and password, so a login can still be sent without saved credentials.
     */
    private LoginRequestInfo getLoginRequestInfo() {
        LoginRequestInfo info = null;
        if (HncatvUserUtils.isLoginRequestInfoOk()) {// 最后一次登录成功的缓存数据有效
            info = UserObjectUtils.getUser().getLoginRequestInfo();
        } else {// 最后一次登录成功的缓存数据无效
            info = new LoginRequestInfo();
            info.setAppvsn(SteelApplicationUtil.getAppVersionName(HncatvApplication.getApplication()));
            info.setOstype(HncatvRequestParamUtils.getOstype(HncatvApplication.getApplication()));
            info.setDid(DeviceRegResponseInfoUtils.getDid());
            info.setUserid(Anonymous.getUserid());
            info.setUserpwd(Anonymous.getUserpwd());
        }
        return info;
    }

    /**
     * Built on the main looper and shared by every request, so results are handled on the UI
     * thread where the fragment's views may be touched. As a field initializer it exists before
     * homeinfo() can pass it on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception while handling, such as getString on a detached fragment, is printed
            // and swallowed so the main thread does not crash; if it happens before
            // setRefreshing(false), the spinner stays on.
            try {
                switch (msg.what) {
                    /* LoginService 接口的错误代码 */
                    case LoginService.LOGIN_40000404:// 用户登录失败
                        // Each failure code shows a toast and stops the spinner, ending the chain;
                        // only the text differs, and this login failure shares its text with
                        // 40000502 and USER_NOT_LOGIN.
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    /* HomeInfoService 接口的错误代码 */
                    case HomeInfoService.HOMEINFO_40000501:// 消息参数错误
                        Log.d(TAG, "handleMessage: HomeInfoService.HOMEINFO_40000503://消息参数错误");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_one));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case HomeInfoService.HOMEINFO_40000502:// 获取首页信息失败
                        Log.d(TAG, "handleMessage: HomeInfoService.HOMEINFO_40000503://获取首页信息失败");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case HomeInfoService.HOMEINFO_40000503:// 获取首页信息失败
                        Log.d(TAG, "handleMessage: HomeInfoService.HOMEINFO_40000503://获取首页信息失败");
                        HncatvApplicationUtils.showToastShort(fragment, "获取首页信息失败.");
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    /* 系统的错误代码 */
                    case HncatvConstant.USER_NOT_LOGIN:// 系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case HncatvConstant.NETWORK_DISABLED: // NETWORK_DISABLED 无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT: // CONNECT_TIMEOUT 与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    /* 成功的响应代码 */
                    case HomeInfoService.HOMEINFO_10000502:// 已经是最新版本
                        Log.d(TAG, "handleMessage: HomeInfoService.HOMEINFO_10000502://已经是最新版本");
                        // No payload is handed over here, unlike 10000501; the fragment only
                        // refreshes its page.
                        fragment.refreshPage();
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case HomeInfoService.HOMEINFO_10000501:// 首页宣传信息获取成功
                        Log.d(TAG, "handleMessage: HomeInfoService.HOMEINFO_10000501://首页宣传信息获取成功");
                        // msg.obj is passed on unchecked and untyped; the fragment does its own
                        // handling of it.
                        fragment.handleHomeInfoSuccess(msg.obj);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case LoginService.LOGIN_10000401:// 用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Login success is not terminal, so the spinner is left on. The home info
                        // request is sent with this same Handler, and its success or error case
                        // stops the spinner.
                        new HomeInfoService(fragment.getActivity(), fragment.getHomeInfoRequestInfo(), mHandler).homeInfo().setTag(TAG);
                        break;
                    // Any other code is ignored and leaves the spinner as it is.
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
