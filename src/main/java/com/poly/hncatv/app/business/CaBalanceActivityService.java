/*
 * Requests the smart-card list for a CaBalanceActivity and reports the outcome back to it. When a
 * real user is already logged in it calls CaListService directly. Otherwise it first runs
 * CaListLoginService with the details from getLoginRequestInfo, and that service's login-success
 * message starts the card-list request. Both services report to the same mHandler, so one switch
 * handles login codes and card-list codes alike. Every outcome except login success calls
 * activity.onCaBalanceFinish, then either handleCaBalanceSuccess or a short toast.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.CaListService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class CaBalanceActivityService {
    private static final String TAG = CaBalanceActivityService.class.getSimpleName();
    /**
     * Receives every result callback and also serves as the Context for the services and for
     * string lookups.
     */
    private final CaBalanceActivity activity;
    /**
     * The same request object is sent on the direct path and again after a login succeeds.
     */
    private final CaListRequestInfo info;

    public CaBalanceActivityService(CaBalanceActivity activity, CaListRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * Chooses between the direct request and login-first; either request is tagged with this
     * class's simple name.
     */
    public void cacardList() {
        if (HncatvUserUtils.isRealUserLogin()) {
            new CaListService(activity, info, mHandler).cacardList().setTag(TAG);
        } else {
            // On this path CaListLoginService may already fetch the card list itself, using only
            // the user id, before it reports login success; the list is then requested again here
            // with info.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }

    /**
     * Bound to the main Looper, so the activity callbacks and toasts run on the UI thread
     * whichever thread sends the message. Any exception thrown inside a branch is caught and
     * printed rather than leaving handleMessage.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case LoginService.LOGIN_10000401://用户登录成功
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Passing mHandler again routes the card-list result back into this same
                        // switch.
                        new CaListService(activity, info, mHandler).cacardList().setTag(TAG);
                        break;
                    case LoginService.LOGIN_40000404://用户登录失败
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        // Each failure branch ends the activity's loading state first and then
                        // shows a toast.
                        activity.onCaBalanceFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                    case CaListService.CACARDLIST_10002401://获取智能卡列表成功
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_10002401://获取智能卡列表成功");
                        // onCaBalanceFinish runs before handleCaBalanceSuccess, so success follows
                        // the same finish step as the failures.
                        activity.onCaBalanceFinish();
                        activity.handleCaBalanceSuccess();
                        break;
                    case CaListService.CACARDLIST_40002401://消息参数错误
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://消息参数错误");
                        activity.onCaBalanceFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_one));
                        break;
                    case CaListService.CACARDLIST_40002402://获取智能卡列表失败
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        activity.onCaBalanceFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                    case CaListService.CACARDLIST_40002403://获取智能卡列表失败
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        activity.onCaBalanceFinish();
                        // This code alone uses a literal message instead of a string resource.
                        HncatvApplicationUtils.showToastShort(activity, "获取智能卡余额失败.");
                        break;
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.onCaBalanceFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.onCaBalanceFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                        break;
                    case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        activity.onCaBalanceFinish();
                        // A logged-out session is shown with the same generic failure text as a
                        // login failure.
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reuses the stored user's login request when HncatvUserUtils.isLoginRequestInfoOk reports it
     * usable. Otherwise it builds anonymous credentials from the app version, OS type and current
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
            // CaListLoginService overwrites this device id if it has to register the device first.
            info.setDid(DeviceRegResponseInfoUtils.getDid());
            info.setUserid(Anonymous.getUserid());
            info.setUserpwd(Anonymous.getUserpwd());
        }
        return info;
    }
}
