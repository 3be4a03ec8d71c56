/*
 * Fetches the smart card list, logging in first when no real user session exists, and relays the
 * outcome to the caller's handler as CaListService result codes. cacardList sends either the list
 * request or a login request, and a successful login then sends the list request with the same
 * request info. The private main-thread handler maps a login failure and a server-side logout to
 * CACARDLIST_40002403 and passes network and timeout codes through. It forwards list results as
 * empty messages, so only the result code reaches the caller.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.CaListService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class CommonCaListService {

    private static final String TAG = CommonCaListService.class.getSimpleName();
    private final Context context;
    private final Handler handler;
    private final CaListRequestInfo info;
    /**
     * Tags the list requests, while the login request uses the class name instead. Set it before
     * cacardList, since it is read when each request is created.
     */
    private String tag;

    public CommonCaListService(Context context, CaListRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Returns this so the call can be chained, but the tag must already be set by then.
     */
    public CommonCaListService cacardList() {
        if (HncatvUserUtils.isRealUserLogin()) {
            new CaListService(context, info, mHandler).cacardList().setTag(getTag());
        } else {
            new CaListLoginService(context, getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
        return this;
    }

    /**
     * Uses the stored user's login info when it is valid; otherwise it builds anonymous
     * credentials with the app version, OS type and device id. The local named info shadows the
     * CaListRequestInfo field.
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
     * Runs on the main thread. Any exception while handling a message is printed, and that message
     * produces nothing for the caller.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case LoginService.LOGIN_10000401:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // Reuses the request info passed to the constructor, and nothing from the
                        // login result is copied into it.
                        new CaListService(context, info, mHandler).cacardList().setTag(getTag());
                        break;
                    case LoginService.LOGIN_40000404:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        // A failed login is reported with the same code as a failed card list
                        // fetch.
                        handler.sendEmptyMessage(CaListService.CACARDLIST_40002403);
                        break;
                    case HncatvConstant.NETWORK_DISABLED:
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT:
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                        break;
                    case HncatvConstant.USER_NOT_LOGIN:
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        handler.sendEmptyMessage(CaListService.CACARDLIST_40002403);
                        break;
                    case CaListService.CACARDLIST_10002401:
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_10002401://获取智能卡列表成功");
                        // Forwarded without msg.obj, so the caller receives no list payload from
                        // this message.
                        handler.sendEmptyMessage(CaListService.CACARDLIST_10002401);
                        break;
                    case CaListService.CACARDLIST_40002401:
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403:/消息参数错误");
                        handler.sendEmptyMessage(CaListService.CACARDLIST_40002401);
                        break;
                    case CaListService.CACARDLIST_40002402:
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        handler.sendEmptyMessage(CaListService.CACARDLIST_40002402);
                        break;
                    case CaListService.CACARDLIST_40002403:
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        handler.sendEmptyMessage(CaListService.CACARDLIST_40002403);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
