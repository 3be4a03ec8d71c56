/*
 * Fetches user messages for UserMsgActivity, logging in first when needed, and reports every
 * outcome back to the activity on the main thread. usermsg() marks the start on the activity, then
 * either sends the message query directly or starts a login, and every one of these requests is
 * given the same mHandler. When a login succeeds, the handler sends the message query with the
 * same request info, so the login path ends in the same result codes as a direct query. Result
 * codes not listed in the switch are ignored.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.UserMsgService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.UserMsgActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class UserMsgActivityService  {
	
	private static final String TAG = UserMsgActivityService.class.getSimpleName();
	private final UserMsgActivity activity;
	/**
	 * Request info that is reused unchanged for the query sent after a login succeeds.
	 */
	private final UserMsgRequestInfo info;
	
	/**
	 * Bound to the main looper, so handleMessage and the activity and toast calls it makes run on
	 * the UI thread whichever thread posts the result.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from the activity or toast calls is printed and swallowed, so one bad
            // result does not escape the handler.
            try {
                switch (msg.what) {
                case UserMsgService.USERMSG_40001202://信息查询失败
                	Log.d(TAG, "handleMessage: UserMsgService.USERMSG_40001203://信息查询失败");
                	// Every outcome except login success calls ensureLayout before reporting,
                	// pairing with the onUserMsgStart call made in usermsg().
                	activity.ensureLayout();
                	
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                	break;
                case UserMsgService.USERMSG_40001203://信息查询失败
                    Log.d(TAG, "handleMessage: UserMsgService.USERMSG_40001203://信息查询失败");
                	activity.ensureLayout();
                	
                    HncatvApplicationUtils.showToastShort(activity,"信息查询失败.");
                	break;  
        		// The three success codes are handled the same way: the payload in msg.obj goes
        		// unchanged to the activity.
        		case UserMsgService.USERMSG_10001201://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001201://存在信息成功返回");
					
					activity.ensureLayout();
					
					activity.handleUserMsgSuccess(msg.obj);
                    break;    
                case UserMsgService.USERMSG_10001202://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001202://私有信息成功返回");
					
					activity.ensureLayout();
					
					activity.handleUserMsgSuccess(msg.obj);
                    break;
      		 	case UserMsgService.USERMSG_10001203://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001203://公有信息成功返回");
					
					activity.ensureLayout();
					
					activity.handleUserMsgSuccess(msg.obj);
                    break;         
                case UserMsgService.USERMSG_40001201://消息参数错误
                	Log.d(TAG, "handleMessage: UserMsgService.USERMSG_40001203://消息参数错误");
                	activity.ensureLayout();
                	
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_one));
					break;
                // A successful but empty query is shown as a toast and is not passed to
                // handleUserMsgSuccess.
                case UserMsgService.USERMSG_10001204://信息查询成功但无更新消息
                	Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001204://信息查询成功但无更新消息");
                	activity.ensureLayout();
                	
                	HncatvApplicationUtils.showToastShort(activity, "信息查询为空.");
                	break;
                case HncatvConstant.NETWORK_DISABLED://无法连接到网络
					Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                	activity.ensureLayout();
					
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
					break;	
                case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
					Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                	activity.ensureLayout();
					
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
					break;	
	
                case HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录
					Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                	activity.ensureLayout();
					
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                    break;
                // The pending message query is sent now. ensureLayout is not called here because
                // the query's own result code will call it.
                case LoginService.LOGIN_10000401://用户登录成功
                	Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                	
    				new UserMsgService(activity,info,mHandler).usermsg().setTag(UserMsgActivityService.TAG);
    				
                	break;
                case LoginService.LOGIN_40000404://用户登录失败
                	Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                	activity.ensureLayout();
                	
                	HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
					break;  	
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
	public UserMsgActivityService(UserMsgActivity activity,UserMsgRequestInfo info) {
		this.activity = activity;
		this.info=info;
	}
	/**
	 * onUserMsgStart runs first in every branch. Then a logged-in common user queries directly, a
	 * real user whose login timed out logs in again with the stored user's credentials, and anyone
	 * else logs in through CommonLoginService.
	 */
	public void usermsg() {		
		activity.onUserMsgStart();
		if(HncatvUserUtils.isCommonUserLogin()){
			new UserMsgService(activity,info,mHandler).usermsg().setTag(TAG);
		}else{
			if(HncatvUserUtils.isRealUserLoginTimeout()){
				 new CaListLoginService(activity, UserObjectUtils.getUser().getLoginRequestInfo(), mHandler)
			    	.login().setTag(TAG);
			}else{
				new CommonLoginService(activity, getLoginRequestInfo(), mHandler)
			    	.login().setTag(TAG);
			}
		}
	}
	
	/**
	 * Reuses the stored user's login request when HncatvUserUtils accepts it. Otherwise it builds
	 * a request from the app version, OS type, device id and the Anonymous credentials.
	 */
	private LoginRequestInfo getLoginRequestInfo() {
		LoginRequestInfo info = null;			
		if(HncatvUserUtils.isLoginRequestInfoOk()){
			info=UserObjectUtils.getUser().getLoginRequestInfo();
		}else{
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
