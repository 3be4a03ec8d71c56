/*
 * Sets the default smart card for DefaultCaActivity behind a progress dialog the user can cancel,
 * logging in first when no real user is logged in. defaultca() shows the dialog and then either
 * sends the DefaultCaService request at once or starts CaListLoginService. Both report to mHandler
 * on the main thread. There, a login success sends the default-card request. Its success closes
 * the dialog, shows a toast and opens HncatvActivity with a replaceHomeFragment extra. Every
 * request carries the same TAG, so cancelling the dialog aborts whichever request is pending, and
 * the canceled flag makes mHandler drop any result that still arrives.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.DefaultCaService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.DefaultCaRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

/**
 * 设置默认智能卡
 */
public class DefaultCaActivityService02 {

    private static final String TAG = DefaultCaActivityService02.class.getSimpleName();

    private DefaultCaActivity activity;

    private DefaultCaRequestInfo info;

    public DefaultCaActivityService02(DefaultCaActivity activity, DefaultCaRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void defaultca() {
        // The dialog is shown before either branch, so its cancel listener covers the whole chain,
        // including the login step.
        onDefaultCaStart();
        //已登录,直接进行业务操作
        if (HncatvUserUtils.isRealUserLogin()) {
            new DefaultCaService(activity, info, mHandler).defaultca().setTag(TAG);
        }
        //未登录,则进行登录
        else {
            // When not logged in, this logs in with getLoginRequestInfo. LOGIN_10000401
            // in mHandler then sends the default-card request.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }

    /**
     * Uses the stored user's login details when they are complete. Otherwise it builds anonymous
     * credentials with this app's version name, the OS type and the registered device did. The
     * local info shadows the field, so the default-card request info is left untouched.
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
     * 显示进度条,取消时中断请求
     */
    private void onDefaultCaStart() {
        // Cancelling by TAG reaches both the login request and the default-card request, since
        // both are tagged with TAG.
        HncatvProgressDialogUtil.show(activity, "默认智能卡设置中...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                // The flag is set after the requests are cancelled, so any message already queued
                // to mHandler is ignored rather than closing the dialog or navigating away.
                setCanceled(true);
            }

        });
    }


    /**
     * 关闭进度条
     */
    public void onDefaultCaFinish() {
        // Called in each handled case so that the dialog closes however the request ends.
        HncatvProgressDialogUtil.dismiss();
    }

    /**
     * Starts false. In this class only the dialog's cancel listener sets it, and nothing here
     * resets it, so after one cancel this object ignores every later result.
     */
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }


    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The check comes before the switch, so a cancelled flow neither sends the
            // default-card request after login nor shows any toast.
            if (!isCanceled()) {
                try {
                    switch (msg.what) {
                        case LoginService.LOGIN_10000401://用户登录成功
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                            // This sends the field info (the default-card request), not the login
                            // info. The new request reuses mHandler, so its result also comes back
                            // here.
                            new DefaultCaService(activity, info, mHandler).defaultca().setTag(TAG);
                            break;
                        case DefaultCaService.DEFAULTCA_10002501://设置默认智能卡成功
                            Log.d(TAG, "handleMessage: DefaultCaService.DEFAULTCA_10002501://设置默认智能卡成功");
                            onDefaultCaFinish();
                            HncatvApplicationUtils.showToastShort(activity, "设置默认智能卡成功.");
                            Intent i = new Intent(activity, HncatvActivity.class);
                            i.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
                            // If an HncatvActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                            // clears the activities above it, so this screen is not left on the
                            // back stack.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            break;
                        case LoginService.LOGIN_40000404://用户登录失败
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                            onDefaultCaFinish();
                            // A failed login, a failed set and a logged-out session all show this
                            // same failure toast.
                            HncatvApplicationUtils.showToastShort(activity, "设置默认智能卡失败.");
                            break;
                        case DefaultCaService.DEFAULTCA_40002503://设置默认智能卡失败
                            Log.d(TAG, "handleMessage: DefaultCaService.DEFAULTCA_40002503://设置默认智能卡失败");
                            onDefaultCaFinish();
                            HncatvApplicationUtils.showToastShort(activity, "设置默认智能卡失败.");
                            break;
                        case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                            Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                            onDefaultCaFinish();
                            HncatvApplicationUtils.showToastShort(activity, "设置默认智能卡失败.");
                            break;
                        case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                            Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                            onDefaultCaFinish();
                            // Network and timeout problems show the shared app messages instead of
                            // the generic failure text.
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                            break;
                        case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                            Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                            onDefaultCaFinish();
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so the handler keeps processing later
                    // messages.
                    e.printStackTrace();
                }
            }
        }
    };

}
