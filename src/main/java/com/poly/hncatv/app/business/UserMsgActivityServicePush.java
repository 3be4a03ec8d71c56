/*
 * Background variant of the message fetch that merges new messages into local storage instead of
 * updating a screen. usermsg() chooses between a direct query and a login in the same way as
 * UserMsgActivityService, and a login success in mHandler sends the query. Success codes go to
 * handleUserMsgSuccess. It keeps only responses taken while the message activity is not started,
 * appends messages whose ids are not stored yet, sorts the merged list newest first and saves it,
 * then adds to the new-message count and advances the stored time cursor. Failure codes fall
 * through the switch and are ignored.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.UserMsgService;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.beans.UserMsgResponseInfo;
import com.poly.hncatv.app.beans.UserMsgResponseListItem;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserMsgUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserMsgActivityServicePush  {
	
	private static final String TAG = UserMsgActivityServicePush.class.getSimpleName();
	
	private final Context context;
	private final UserMsgRequestInfo info;
	
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
        		case UserMsgService.USERMSG_10001201://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001201://存在信息成功返回");
								
					handleUserMsgSuccess(msg.obj);
                    break;    
                case UserMsgService.USERMSG_10001202://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001202://私有信息成功返回");
					
					handleUserMsgSuccess(msg.obj);
                    break;
      		 	case UserMsgService.USERMSG_10001203://信息成功返回
					Log.d(TAG, "handleMessage: UserMsgService.USERMSG_10001203://公有信息成功返回");
					
					handleUserMsgSuccess(msg.obj);
                    break;       	 		
                case LoginService.LOGIN_10000401://用户登录成功
                	Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                	
    				// Uses the same request info and handler, so the query's result comes back to
    				// this handler.
    				new UserMsgService(context,info,mHandler).usermsg().setTag(UserMsgActivityServicePush.TAG);
    				
                	break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
	public UserMsgActivityServicePush(Context context,UserMsgRequestInfo info) {
		this.context = context;
		this.info=info;
	}
	public void usermsg() {		
		if(HncatvUserUtils.isCommonUserLogin()){
			new UserMsgService(context,info,mHandler).usermsg().setTag(TAG);
		}else{
			if(HncatvUserUtils.isRealUserLoginTimeout()){
				 new CaListLoginService(context, UserObjectUtils.getUser().getLoginRequestInfo(), mHandler)
			    	.login().setTag(TAG);
			}else{
				new CommonLoginService(context, getLoginRequestInfo(), mHandler)
			    	.login().setTag(TAG);
			}
		}
	}
	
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
	
	/**
	 * The steps run in a fixed order: collect the stored ids, filter the response, merge, sort and
	 * save, then count and move the cursor. setNewCount must read the old cursor before setCurTime
	 * replaces it.
	 */
	public void handleUserMsgSuccess(Object object){
		 HncatvResponse<UserMsgResponseListItem,UserMsgResponseInfo> response = getUserMsgResponse(object);   	  	
    	 if(response!=null){
    		 ArrayList<String> messageids = new ArrayList<String>();
             // Stored messages may be null. In that case no ids are collected and every response
             // item counts as new.
             ArrayList<UserMsgResponseListItem> arrayList = UserMsgUtils.openUserMsg(context); 
             if(arrayList!=null){
     			for(UserMsgResponseListItem temp : arrayList){
            		String messageid = SteelStringUtils.trim(temp.getMessageid()); 		
            		messageids.add(messageid);
    			}
     		}   
             		
    		 ArrayList<UserMsgResponseListItem> respArry = response.getData().getList(); 	 
    			
    		 ArrayList<UserMsgResponseListItem> respNewArry = new ArrayList<UserMsgResponseListItem>();
    			
    		 for (final UserMsgResponseListItem uMsg : respArry) { 				
    			String messageid2 = SteelStringUtils.trim(uMsg.getMessageid()); 		
    			// Ids are compared after trimming. Example: stored ids {a, b} and response ids {b,
    			// c, d} give respNewArry {c, d} and size 2.
    			if(!messageids.contains(messageid2)){
					respNewArry.add(uMsg);
    			}
        	 }  
    			
    		 // getUserMsgResponse only returns a response whose list is non-empty, so element 0
    		 // exists. Its time becomes the new cursor.
    		 String time = respArry.get(0).getTime().trim();
    		 int size = respNewArry.size();
     		 
     		 // When nothing is stored, the full response list becomes the list to save.
     		 if(arrayList!=null){
     			arrayList.addAll(respNewArry);     			
     		 }else{
     			arrayList=response.getData().getList();
     		 }
     		 
     		 // Comparing arg1 to arg0 sorts the trimmed time strings in descending order, so "300"
     		 // comes before "200".
     		 Comparator<UserMsgResponseListItem> comparator = new Comparator<UserMsgResponseListItem>(){			
				@Override
				public int compare(UserMsgResponseListItem arg0,
						UserMsgResponseListItem arg1) {
					return SteelStringUtils.trim(arg1.getTime()).compareTo(SteelStringUtils.trim(arg0.getTime()));
				}	    			    			
     		 }; 			
 	 		 Collections.sort(arrayList, comparator); 
 			
 			 UserMsgUtils.saveUserMsg(context, arrayList); 			
 			 
 			 setNewCount(size);
 						
 			 // Stores the first response item's time as the cursor and persists the request info.
 			 HncatvApplicationUtils.getUserMsgRequestInfo().setCurTime(time);
 			 HncatvApplicationUtils.saveMsgRequestInfo();		    		 
    	 } 
	}
	
	/**
	 * Adds size only when a positive cursor is already stored, so a fetch made while the cursor is
	 * empty or zero adds nothing. Example: cursor "150", newCount 2 and size 3 give 5, while
	 * cursor "0" leaves the count at 2.
	 */
	private void setNewCount(int size) {
		if(Long.valueOf(getCurTime(HncatvApplicationUtils.getUserMsgRequestInfo()))>0){
			int count = HncatvApplicationUtils.getUserMsgRequestInfo().getNewCount();
			HncatvApplicationUtils.getUserMsgRequestInfo().setNewCount(count+size);
		}
	}
	/**
	 * Returns the trimmed cursor if it parses as a positive long. Null, blank, non-numeric, zero
	 * or negative values all give "0", so the caller's Long.valueOf call does not fail.
	 */
	private String getCurTime(UserMsgRequestInfo info) {
		try {
			String time  = info.getCurTime().trim();
			if(Long.valueOf(time)>0){
				return time;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "0";
	}
	
	/**
	 * Returns null while the message activity is started. It also returns null when the cast
	 * fails, when the list is empty (get(0) throws inside the try) or when the first item's time
	 * is not a positive number.
	 */
	private HncatvResponse<UserMsgResponseListItem,UserMsgResponseInfo> getUserMsgResponse(Object object) {
		boolean userMsgActivityStarted = HncatvApplicationUtils.getUserMsgRequestInfo().isUserMsgActivityStarted();
		if(!userMsgActivityStarted){
			try {
				@SuppressWarnings("unchecked")
	        	HncatvResponse<UserMsgResponseListItem,UserMsgResponseInfo> response = (HncatvResponse<UserMsgResponseListItem, UserMsgResponseInfo>) object;
	    		
	    		int size = response.getData().getList().size();
	    		Long fistTime = Long.valueOf(response.getData().getList().get(0).getTime().trim());
				
				if(size>0&&fistTime>0){
					 return response;
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
