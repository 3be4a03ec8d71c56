/*
 * Runs a smart-card password change for ModifySmartCardPwdActivity. modifycapwd shows a cancelable
 * progress dialog first. A real logged-in user gets the ModifySmartCardPwdService request at once;
 * anyone else is logged in through CaListLoginService, and the request is sent when the
 * login-success code comes back. mHandler receives every result on the main thread: it chains the
 * request after login, or dismisses the dialog with a toast, and on success also finishes the
 * activity. Cancelling the dialog stops the requests tagged with TAG and sets canceled, which
 * makes the handler ignore all further messages.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.ModifySmartCardPwdService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.ModifySmartCardPwdActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.ModifyStartCardPwdRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class ModifySmartCardPwdActivityService {
    
    /**
     * Shared by the login and change requests, so the dialog's cancel listener can abort either
     * one with a single cancelRequestsByTAG call.
     */
    private static final String TAG = ModifySmartCardPwdActivityService.class.getSimpleName();
    
    private ModifySmartCardPwdActivity activity;
    
    /**
     * Smart-card change data, sent by the direct request or by the request chained after a
     * successful login.
     */
    private ModifyStartCardPwdRequestInfo info;
    
    /**
     * Becomes true only through the dialog cancel listener, and nothing here resets it. From then
     * on every result message to this instance is ignored.
     */
    private boolean canceled;
    
    public ModifySmartCardPwdActivityService(ModifySmartCardPwdActivity activity,
            ModifyStartCardPwdRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    /**
     * 修改密码
     */
    public void modifycapwd() {
       
        // Showing the dialog before branching means both paths share the handler's dismissal on
        // their final result.
        this.onModifyPwdStart();
        if (HncatvUserUtils.isRealUserLogin()) {
            new ModifySmartCardPwdService(activity, this.info, mHandler).modifycapwd().setTag(TAG);
        } else {
            // Login comes first when no real user is logged in; the LOGIN_10000401 case later
            // starts the smart-card change.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login()
                    .setTag(TAG);
        }
        
        
    }
    
    /**
     * Prefers the stored user's login data when HncatvUserUtils reports it usable. Otherwise it
     * assembles one from the app version, OS type, device ID and the Anonymous credentials. The
     * local info hides the field of the same name.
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
   * Initialized with the field, before the constructor runs. The main looper makes handleMessage
   * run on the UI thread, where the toasts, dismiss and finish below need to run.
   */
  private Handler  mHandler  =  new  Handler(Looper.getMainLooper()){
        
        public   void  handleMessage(Message msg)  { 
           
            super.handleMessage(msg);
            
            // Once the user has cancelled, results are discarded, so no chained request, toast or
            // finish happens after a cancel.
            if (isCanceled()) return;
            
            // Exceptions from any case are printed and not rethrown, keeping them out of the main
            // looper.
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
                        // After login succeeds the dialog stays visible, and the change request
                        // reuses the same handler and tag so its result and any cancel are handled
                        // like the direct path.
                        new ModifySmartCardPwdService(activity, info, mHandler).modifycapwd().setTag(TAG);
                    break;
                case LoginService.LOGIN_40000404:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity,"修改密码失败.");
                    break;
                case ModifySmartCardPwdService.MODIFYPWD_10002601:
                        Log.d(TAG, "handleMessage: ModifyPwdService.MODIFYPWD_10000901://修改密码成功");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity,"修改密码成功.");
                        // Closing the activity happens only on the success code; failure codes
                        // keep the screen open after the toast.
                        activity.finish();
                    break;
                case ModifySmartCardPwdService.MODIFYPWD_40002603:
                        Log.d(TAG, "handleMessage: ModifyPwdService.MODIFYPWD_40000903://修改密码失败");
                        onModifyPwdFinish();
                        HncatvApplicationUtils.showToastShort(activity,"修改密码失败.");
                    break;

                // Codes not listed are ignored, and the progress dialog stays up.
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
        HncatvProgressDialogUtil.show(activity, "密码修改中...",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Aborts this service's tagged requests; the flag set next blocks
                        // handleMessage from acting on anything still delivered.
                        HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                        ModifySmartCardPwdActivityService.this.setCanceled(true);
                        
                    }
                });
        
    }

    /**
     * 修改密码结束
     */
    public void onModifyPwdFinish() {
     
        // Each terminal case in mHandler calls this. The login-success case skips it because the
        // change request is still pending.
        HncatvProgressDialogUtil.dismiss();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

}
