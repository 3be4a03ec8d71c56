/*
 * Runs a password change for ModifyPwdActivity. modifypwd first shows a cancelable progress
 * dialog. For a real logged-in user it then sends the change request straight away; otherwise it
 * logs in through CaListLoginService and sends the change once the login-success code arrives.
 * Every request reports back through mHandler on the main thread, and the result code there
 * decides whether to chain the next request, dismiss the dialog with a toast, or finish the
 * activity. Cancelling the dialog aborts the requests tagged with TAG and sets canceled, after
 * which the handler drops every message.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.ModifyPwdService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.ModifyPwdRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class ModifyPwdActivityService {
    
    /**
     * Tag set on every request started here, so the single cancelRequestsByTAG call in the
     * dialog's cancel listener reaches whichever request is in flight, the login or the change.
     */
    private static final String TAG = ModifyPwdActivityService.class.getSimpleName();
    
    private ModifyPwdActivity activity;
    
    /**
     * Change request data, used by the direct request and again by the follow-up request after a
     * successful login.
     */
    private ModifyPwdRequestInfo info;
    
    /**
     * Only the dialog cancel listener sets this, and nothing in this class sets it back to false.
     * Once it is true, this instance ignores every later result message, so a fresh service is
     * needed for another attempt.
     */
    private boolean canceled;
    
    public ModifyPwdActivityService(ModifyPwdActivity activity,
            ModifyPwdRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    /**
     * 修改密码
     */
    public void modifypwd() {
       
        // The dialog goes up before either branch, so both the direct path and the login-first
        // path end with the handler dismissing it.
        this.onModifyPwdStart();
        if (HncatvUserUtils.isRealUserLogin()) {
            new ModifyPwdService(activity, this.info, mHandler).modifypwd().setTag(TAG);
        } else {
            // Without a real user login, logging in comes first; the LOGIN_10000401 case in
            // mHandler then sends the change request with the same info.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login()
                    .setTag(TAG);
        }
        
        
    }
    
    /**
     * Uses the stored user's login data when HncatvUserUtils accepts it. Otherwise it builds a
     * fresh request from the app version, OS type, device ID and the Anonymous account's id and
     * password. The local info shadows the field of the same name.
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
   * Created as a field initializer, so it exists before the constructor body and before modifypwd
   * runs. Because it is bound to the main looper, handleMessage runs on the UI thread, where
   * toasts, dialog dismissal and finish are allowed.
   */
  private Handler  mHandler  =  new  Handler(Looper.getMainLooper()){
        
        public   void  handleMessage(Message msg)  { 
           
            super.handleMessage(msg);
            
            // Drops any result delivered after the dialog was cancelled, so no toast, chained
            // request or finish follows a cancel.
            if (isCanceled()) return;
            
            // An exception from any branch is printed and swallowed here, so it never propagates
            // into the main looper.
            try {
                switch (msg.what) {
                case HncatvConstant.USER_NOT_LOGIN:
                    Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                    onModifyPwdFinish();
                    HncatvApplicationUtils.showToastShort(activity, "修改密码失败.");
                    
                    break;


                case HncatvConstant.NETWORK_DISABLED:
                    Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");

                    onModifyPwdFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.app_msg_network_disabled));
                    break;
                case HncatvConstant.CONNECT_TIMEOUT:
                    Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");

                    onModifyPwdFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.app_msg_connect_timeout));
                    break;
            	case LoginService.LOGIN_10000401:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Login succeeded: the dialog stays up and the change request goes out
                        // with the same handler and tag, so its outcome lands in the cases below
                        // and a cancel still reaches it.
                        new ModifyPwdService(activity, info, mHandler).modifypwd().setTag(TAG);
                    break;
                case LoginService.LOGIN_40000404:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity, "修改密码失败.");
                    break;
                case ModifyPwdService.MODIFYPWD_10000901:
                        Log.d(TAG, "handleMessage: ModifyPwdService.MODIFYPWD_10000901://修改密码成功");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity, "修改密码成功.");
                        // Only the success case closes the activity; every failure leaves it open
                        // with a toast so the user can retry.
                        activity.finish();
                    break;
                case ModifyPwdService.MODIFYPWD_40000903:
                        Log.d(TAG, "handleMessage: ModifyPwdService.MODIFYPWD_40000903://修改密码失改");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity, "修改密码失败.");
                    break;

                // Unknown codes are ignored and leave the progress dialog showing.
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
    };

    /**
     * 修改密码开始
     */
    private void onModifyPwdStart() {
        HncatvProgressDialogUtil.show(activity, "密码重置中...",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancels the login or change request started by this service; the flag
                        // set next stops handleMessage from acting on any later result.
                        HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                        ModifyPwdActivityService.this.setCanceled(true);
                        
                    }
                });
        
    }

    /**
     * 修改密码结束
     */
    public void onModifyPwdFinish() {
     
        // Called by every terminal case in mHandler. The login-success case does not call it,
        // because another request still follows.
        HncatvProgressDialogUtil.dismiss();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

}
