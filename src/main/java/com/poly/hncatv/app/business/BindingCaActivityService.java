/*
 * Binds a smart card to the current account for BindingCaActivity while a cancellable progress
 * dialog is shown. bindCa shows the dialog and sends the bind request directly for a logged-in
 * real user. Otherwise it first logs in again with the saved credentials, and the Handler sends
 * the bind once that login succeeds. Every result reaches one main-thread Handler that dismisses
 * the dialog and shows a toast, and on success it returns to HncatvActivity. Cancelling the dialog
 * aborts the tagged requests and sets a flag that makes the Handler drop all later results.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.BindCaService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.beans.BindCacardRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class BindingCaActivityService {

    private static final String TAG = BindingCaActivityService.class.getSimpleName();
    private BindingCaActivity activity;
    private BindCacardRequestInfo info;
    /**
     * Set to true only by the dialog's cancel listener here, and nothing in this class resets it.
     * After a cancel, this instance ignores every later message, including results of a new bindCa
     * call.
     */
    private boolean canceled;

    public BindingCaActivityService(BindingCaActivity activity, BindCacardRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * The dialog is shown before any request, so every handled result has a dialog to dismiss.
     */
    public void bindCa() {
        onBindCaStart();
        if (HncatvUserUtils.isRealUserLogin()) {
            new BindCaService(activity, info, mHandler).bindCa().setTag(TAG);
        } else {
            // Without a real-user session, login runs first using the credentials stored on the
            // user object; the bind then follows in the LOGIN_10000401 case.
            new CaListLoginService(activity, UserObjectUtils.getUser().getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }

    public void onBindCaStart() {
        HncatvProgressDialogUtil.show(activity, "智能卡绑定中...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Requests sharing TAG are cancelled, and the flag also blocks any results already
                // queued on the Handler.
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                setCanceled(true);
            }
        });
    }

    public void onFinish() {
        HncatvProgressDialogUtil.dismiss();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cancelled binding is dropped without a toast; cancelling the dialog has already
            // dismissed it.
            if (!isCanceled()) {
                try {
                    // An unlisted what value does nothing, so the dialog stays up until the user
                    // cancels it.
                    switch (msg.what) {
                        case LoginService.LOGIN_10000401://用户重新登录成功
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                            new BindCaService(activity, info, mHandler).bindCa().setTag(TAG);
                            break;

                        case LoginService.LOGIN_40000404://用户重新登录失败
                            Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                            HncatvApplicationUtils.showToastShort(activity, "绑定智能卡失败.");
                            onFinish();
                            break;

                        case BindCaService.BINDCA_10002701://绑定智能卡成功
                            Log.d(TAG, "handleMessage: BindCaService.BINDCA_10002701://绑定智能卡成功");
                            onFinish();
                            HncatvApplicationUtils.showToastShort(activity, "绑定智能卡成功.");
                            // Returns to HncatvActivity with an extra, keyed by that class's
                            // simple name, whose value is replaceHomeFragment. When HncatvActivity
                            // is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
                            // activities above it, this one included.
                            Intent intent = new Intent(activity, HncatvActivity.class);
                            intent.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            break;

                        case BindCaService.BINDCA_40002704://绑定智能卡失败
                            Log.d(TAG, "handleMessage: BindCaService.BINDCA_40002704://绑定智能卡失败");
                            HncatvApplicationUtils.showToastShort(activity, "绑定智能卡失败.");
                            onFinish();
                            break;

                        // This code means the card has reached its limit of bound accounts, so the
                        // toast reports the binding quota rather than a general failure.
                        case BindCaService.BINDCA_40002703://超过限定账户数
                            Log.d(TAG, "handleMessage: BindCaService.BINDCA_40002703://超过限定账户数");
                            HncatvApplicationUtils.showToastShort(activity, "超出智能卡绑定限额.");
                            onFinish();
                            break;

                        case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
                            Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                            HncatvApplicationUtils.showToastShort(activity, "绑定智能卡失败.");
                            onFinish();
                            break;

                        case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                            Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                            onFinish();
                            break;

                        case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                            Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                            HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                            onFinish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
