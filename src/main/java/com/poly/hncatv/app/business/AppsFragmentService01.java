/*
 * Loads the categorised app list for AppsFragment, logging in first when no common-user session
 * exists. groupapp marks the fragment as started, then does one of three things: it sends the
 * group-app request at once, logs a real user in again with the saved credentials when that login
 * has timed out, or logs in with saved or anonymous credentials. Every request reports back
 * through one main-thread Handler. The Handler turns a successful login into the group-app request
 * and ends every other listed outcome with onGroupAppFinish. All requests carry the class's simple
 * name as their tag.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.GroupAppService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.GroupAppRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.fragments.AppsFragment;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class AppsFragmentService01 {

    private static final String TAG = AppsFragmentService01.class.getSimpleName();
    private final AppsFragment fragment;
    /**
     * Request sent to the group-app service; it is reused unchanged when a successful login leads
     * on to the request.
     */
    private final GroupAppRequestInfo info;

    public AppsFragmentService01(AppsFragment fragment, GroupAppRequestInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    /**
     * onGroupAppStart runs before any request goes out, so the fragment is already in its started
     * state when the handler later calls onGroupAppFinish. The branch below only chooses which
     * call goes out first, and each result comes back to mHandler.
     */
    public void groupapp() {
        fragment.onGroupAppStart();
        if (HncatvUserUtils.isCommonUserLogin()) {
            new GroupAppService(fragment.getActivity(), info, mHandler).groupapp().setTag(TAG);
        } else {
            // A real user whose login has expired logs in again with the credentials saved on the
            // user object, not with the anonymous fallback.
            if (HncatvUserUtils.isRealUserLoginTimeout()) {
                new CaListLoginService(fragment.getActivity(), UserObjectUtils.getUser().getLoginRequestInfo(), mHandler).login().setTag(TAG);
            } else {
                new CommonLoginService(fragment.getActivity(), getLoginRequestInfo(), mHandler).login().setTag(TAG);
            }
        }
    }

    /**
     * Returns the saved login request when isLoginRequestInfoOk accepts it. Otherwise it builds a
     * new one from the app version, the OS type, the device id and the Anonymous user id and
     * password. The local name info hides the GroupAppRequestInfo field inside this method.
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

    /**
     * Bound to the main looper, so the fragment and toast calls run on the UI thread whichever
     * thread posts the result. A what value not listed here is ignored. Any exception thrown from
     * the fragment calls is caught and printed, so it never propagates out of handleMessage.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case LoginService.LOGIN_10000401://用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Login succeeded, so the original group-app request is sent now, and its
                        // result again arrives at this handler.
                        new GroupAppService(fragment.getActivity(), info, mHandler).groupapp().setTag(TAG);
                        break;

                    case LoginService.LOGIN_40000404://用户登录失败
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;

                    case GroupAppService.GROUPAPP_10002201://获取分类应用成功
                        Log.d(TAG, "handleMessage: GroupAppService.GROUPAPP_10002201://获取分类应用成功");
                        // msg.obj is passed through untyped for the fragment to interpret, and
                        // only then is the finish call made.
                        fragment.handleGroupAppSuccess(msg.obj);
                        fragment.onGroupAppFinish();
                        break;

                    case GroupAppService.GROUPAPP_40002201://获取分类应用失败
                        Log.d(TAG, "handleMessage: GroupAppService.GROUPAPP_40002203://获取分类应用失败");
                        fragment.onGroupAppFinish();
                        // The first two group-app failure codes use different message resources,
                        // and the third uses a literal text.
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_one));
                        break;

                    case GroupAppService.GROUPAPP_40002202://获取分类应用失败
                        Log.d(TAG, "handleMessage: GroupAppService.GROUPAPP_40002203://获取分类应用失败");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;

                    case GroupAppService.GROUPAPP_40002203://获取分类应用失败
                        Log.d(TAG, "handleMessage: GroupAppService.GROUPAPP_40002203://获取分类应用失败");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, "获取分类应用失败.");
                        break;

                    case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;

                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;

                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        fragment.onGroupAppFinish();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
