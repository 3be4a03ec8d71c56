/*
 * Runs a goods search for the search screen, logging in first when the current user is not a real
 * logged-in user. searchgoods shows a cancellable progress dialog, then starts either the search
 * request or a CA list login. Both requests report to one main-thread handler, and a login success
 * there goes straight on to the search. Each final outcome ends the activity's search state and,
 * on failure, shows a toast. Cancelling the dialog aborts the tagged HTTP requests and sets a flag
 * that makes the handler drop any later result.
 */
package com.poly.hncatv.app.business;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.InterfaceService.SearchGoodsService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.SearchGoodsActivity;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.beans.SearchGoodsRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class SearchGoodsActivityService {
    
    /**
     * Used for log lines and as the tag on every HTTP request started here; being static,
     * cancelling by it reaches requests started by any instance of this class, not only this one.
     */
    private static final String TAG = SearchGoodsActivityService.class.getSimpleName();
    
    private final SearchGoodsActivity activity;
    
    /**
     * Search parameters, kept so the same search can run unchanged after a login finishes first.
     */
    private final SearchGoodsRequestInfo info;
    
    
    public SearchGoodsActivityService(SearchGoodsActivity activity, SearchGoodsRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    
    /**
     * The dialog is shown before either request starts, so the user can cancel during the login
     * step as well as during the search itself; both requests carry TAG so the dialog's cancel
     * listener can find them.
     */
    public void searchgoods() {
        onSearchGoodsStart();
        if (HncatvUserUtils.isRealUserLogin()) { //真实用户登录,执行搜索商品操作
            new SearchGoodsService(activity, info, mHandler).searchgoods().setTag(TAG);
        } else { //不是真实用户登录,需要先执行用户登录
            new CaListLoginService(activity, getLoginRequestInfo(), mHandler).login()
            .setTag(TAG);
        }
    }
    
    
    private void onSearchGoodsStart() {
        HncatvProgressDialogUtil.show(activity, "搜索中...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The flag is set as well as cancelling the requests, so any result message that
                // still reaches the handler is ignored instead of updating the activity.
                HncatvAsyncHttpClient.cancelRequestsByTAG(TAG, true);
                setCanceled(true);
            }
        });
    }
    
    
    /**
     * Bound to the main looper so activity callbacks and toasts run on the UI thread whichever
     * thread posts the result; message codes with no matching case fall through and are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once canceled, every result is dropped, including the onSearchGoodsFinish call; in
            // this class only the dialog's cancel listener sets the flag.
            if (!isCanceled()) {
                try {
                    switch (msg.what) {
                        //登录结果
                        case LoginService.LOGIN_10000401: //用户登录成功
                            Log.d(TAG, "handleMessage: " + "LoginService.LOGIN_10000401://用户登录成功");
                            // Login succeeded, so the search starts with the stored info and this
                            // same handler, which brings its result back into this switch.
                            new SearchGoodsService(activity, info, mHandler).searchgoods().setTag(TAG);
                            break;
                            
                        case LoginService.LOGIN_40000404: //用户登录失败
                            Log.d(TAG, "handleMessage: " + "LoginService.LOGIN_40000404://用户登录失败");
                            activity.onSearchGoodsFinish();
                            HncatvApplicationUtils.showToastShort(activity, "搜索商品失败.");
                            break;
                            
                        //搜索商品结果
                        case SearchGoodsService.SEARCHGOODS_10001601: //搜索商品成功
                            Log.d(TAG, "handleMessage: " + "SearchGoodsService.SEARCHGOODS_10001601://搜索商品成功");
                            // The result payload is handed over before onSearchGoodsFinish ends
                            // the search state.
                            activity.handleSearchGoodsSuccess(msg.obj);
                            activity.onSearchGoodsFinish();
                            break;
                            
                        case SearchGoodsService.SEARCHGOODS_40001603: //搜索商品失败
                            Log.d(TAG, "handleMessage: " + "SearchGoodsService.SEARCHGOODS_40001603://搜索商品失败");
                            activity.onSearchGoodsFinish();
                            HncatvApplicationUtils.showToastShort(activity, "搜索商品失败.");
                            break;
                            
                            
                        case HncatvConstant.USER_NOT_LOGIN: //系统已经退出,需要重新登录
                            Log.d(TAG, "handleMessage: " + "HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                            activity.onSearchGoodsFinish();
                            HncatvApplicationUtils.showToastShort(activity, "搜索商品失败.");
                            break;
                            
                        case HncatvConstant.NETWORK_DISABLED: //无法连接到网络
                            Log.d(TAG, "handleMessage: " + "HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                            activity.onSearchGoodsFinish();
                            HncatvApplicationUtils.showToastShort(activity,
                                    activity.getString(R.string.app_msg_network_disabled));
                            break;
                            
                        case HncatvConstant.CONNECT_TIMEOUT: //与服务器的连接超时
                            Log.d(TAG, "handleMessage: " + "HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                            activity.onSearchGoodsFinish();
                            HncatvApplicationUtils.showToastShort(activity,
                                    activity.getString(R.string.app_msg_connect_timeout));
                            break;
                            
                    }
                } catch (Exception e) {
                    // An exception from any activity callback is printed and swallowed, so it does
                    // not propagate out of the main-thread handler.
                    e.printStackTrace();
                }
            }
        };
    };
    
    /*是否已经取消*/
    private boolean canceled;
    public boolean isCanceled() {
        return canceled;
    }
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
    
    /* 获取登录请求参数对象 */
    @SuppressWarnings("unused")
    private LoginRequestInfo getLoginRequestInfo() {
        LoginRequestInfo loginRequestInfo;
        // Stored login parameters are reused when isLoginRequestInfoOk accepts them; otherwise a
        // new request is built from the Anonymous credentials plus the app version name, the OS
        // type and the device id from device registration.
        if (HncatvUserUtils.isLoginRequestInfoOk()) { //登录参数对象可用,直接取出
            loginRequestInfo = UserObjectUtils.getUser().getLoginRequestInfo();
        } else { //登录参数对象不可用,需要重新构造一个参数对象
            loginRequestInfo = new LoginRequestInfo();
            loginRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(HncatvApplication.getApplication()));
            loginRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(HncatvApplication.getApplication()));
            loginRequestInfo.setDid(DeviceRegResponseInfoUtils.getDid());
            loginRequestInfo.setUserid(Anonymous.getUserid());
            loginRequestInfo.setUserpwd(Anonymous.getUserpwd());
        }
        return loginRequestInfo;
    }
}
