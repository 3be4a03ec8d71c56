/*
 * Loads the list of ordered products for OrderListActivity. orderlist calls the activity's start
 * hook. It then queries OrderListService directly for a real logged-in user, or logs in through
 * CaListLoginService first and queries once the login-success code arrives. Every result comes
 * back through mHandler on the main thread. The success code hands msg.obj to the activity, and
 * each terminal code calls activity.onOrderListFinish, followed by a toast on failure. There is no
 * cancel flag here, so every delivered message is acted on.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.OrderListService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.OrderListActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.OrderListRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class OrderListActivityService {

    /**
     * Tag set on both the login and the list requests, marking every request this service starts
     * with one name.
     */
    private static final String TAG = OrderListActivityService.class.getSimpleName();
    
    private final OrderListActivity activity;
    
    /**
     * Query data, used by the direct request and again by the request chained after login.
     */
    private final OrderListRequestInfo info;

    public OrderListActivityService(OrderListActivity activity, OrderListRequestInfo info) {
        
        this.activity = activity;
        this.info = info;
        
    }
    
    /**
     * 查询已订购商品
     */
    public void orderlist() {
        
        // The activity's start hook runs before either branch; each terminal case in mHandler
        // calls onOrderListFinish to pair with it.
        activity.onOrderListStart();

        if (HncatvUserUtils.isRealUserLogin()) {
            new OrderListService(activity, this.info, mHandler).orderlist()
                    .setTag(TAG);
        } else {
            // Without a real user login, the service logs in first, and the LOGIN_10000401 case
            // below then issues the order list query.
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler)
                    .login().setTag(TAG);
        }
        
    }
    
    /**
     * Returns the stored user's login data when HncatvUserUtils accepts it. Otherwise it builds
     * one from the app version, OS type, device ID and the Anonymous account's id and password.
     * The local info shadows the field.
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
   * Built as a field initializer and bound to the main looper, so results are handled on the UI
   * thread, where the activity callbacks and toasts run.
   */
  private Handler  mHandler  =  new  Handler(Looper.getMainLooper()){
        
        public   void  handleMessage(Message msg)  { 
           
            super.handleMessage(msg);
            
            // Any exception thrown by an activity callback or toast is printed and swallowed
            // rather than reaching the looper.
            try {
                switch (msg.what) {
                
                case HncatvConstant.USER_NOT_LOGIN:
                    
                    Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                    activity.onOrderListFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.getInfo_onFailure_two));
                    break;
                    
                case HncatvConstant.NETWORK_DISABLED:
                    
                    Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                    activity.onOrderListFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.app_msg_network_disabled));
                    break;
                case HncatvConstant.CONNECT_TIMEOUT:
                    Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                    activity.onOrderListFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.app_msg_connect_timeout));
                    break;
                case LoginService.LOGIN_10000401:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Login succeeded: onOrderListFinish is not called yet, because the query
                        // still has to run; its result arrives in the cases below through the same
                        // handler.
                        new OrderListService(activity, info, mHandler).orderlist().setTag(TAG);
                    break;
                case LoginService.LOGIN_40000404:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        activity.onOrderListFinish();
                        HncatvApplicationUtils.showToastShort(activity,
                                activity.getString(R.string.getInfo_onFailure_two));
                    break;
                case OrderListService.ORDERLIST_10002001:
                        Log.d(TAG, "handleMessage: OrderListService.ORDERLIST_10002001://查询已订购商品成功");
                        // The payload goes to the activity before the finish hook runs; no toast
                        // is shown on success.
                        activity.handleOrderListSuccess(msg.obj);
                        activity.onOrderListFinish();
                    break;
                case OrderListService.ORDERLIST_40002001:
                        // Code 40002001 shows getInfo_onFailure_one. Code 40002002, login failure
                        // and USER_NOT_LOGIN share getInfo_onFailure_two, while 40002003 shows
                        // fixed text.
                        Log.d(TAG, "handleMessage: OrderListService.ORDERLIST_40002003://消息参数错误");
                        activity.onOrderListFinish();
                        HncatvApplicationUtils.showToastShort(activity,
                                activity.getString(R.string.getInfo_onFailure_one));
                    break;
                case OrderListService.ORDERLIST_40002002:
                    Log.d(TAG, "handleMessage: OrderListService.ORDERLIST_40002003://查询已订购商品失败");
                    activity.onOrderListFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            activity.getString(R.string.getInfo_onFailure_two));
                 break;
                case OrderListService.ORDERLIST_40002003:
                    Log.d(TAG, "handleMessage: OrderListService.ORDERLIST_40002003://查询已订购商品失败");
                    activity.onOrderListFinish();
                    HncatvApplicationUtils.showToastShort(activity,
                            "查询已订购商品失败.");
                 break;

                // Unknown codes are ignored, and onOrderListFinish is not called for them.
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
    };
    
}
