/*
 * Loads the commodity category list for a CommodityFragment, logging in first when no real user
 * session exists. goodscls either sends the category request at once or sends a login request
 * whose success triggers the category request, and both report to the same main-thread handler.
 * The handler turns each result code into fragment callbacks: handleGoodsClsSuccess with the
 * payload on success, handleGoodsClsFinished in every handled case, and a short toast naming the
 * failure. The fragment is the only shared state, and it is read again on each message.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.InterfaceService.GoodsClsService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.fragments.CommodityFragment;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

public class CommodityFragmentService02 {

    private static final String TAG = CommodityFragmentService02.class.getSimpleName();
    /**
     * Read by the handler each time a result arrives, to fetch request data, its activity and
     * strings, and to deliver callbacks.
     */
    private CommodityFragment fragment;

    public CommodityFragmentService02(CommodityFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * With a real user logged in, the category request goes out at once. Otherwise a login is sent
     * first, and the handler sends the category request after LOGIN_10000401. Each request is
     * tagged with this class's simple name.
     */
    public void goodscls() {
        if (HncatvUserUtils.isRealUserLogin()) {
            new GoodsClsService(fragment.getActivity(), fragment.getGoodsClsRequestInfo(), mHandler).goodscls().setTag(TAG);
        } else {
            new CaListLoginService(fragment.getActivity(),getLoginRequestInfo(), mHandler).login().setTag(TAG);
        }
    }

    /**
     * Reuses the stored user's login info when HncatvUserUtils reports it valid. Otherwise it
     * builds a fresh request with the app version, OS type and device id, using the Anonymous user
     * id and password.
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
     * Bound to the main looper, so results are handled on the UI thread, where the fragment
     * callbacks and toasts run. It is an instance field initializer, so it is set before the
     * constructor body runs and goodscls never sees it null. Any exception while handling a
     * message is printed, and that message is otherwise ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case LoginService.LOGIN_10000401:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_10000401://用户登录成功");
                        // The request info is fetched from the fragment again here, so it reflects
                        // the fragment's state when the login finishes rather than when goodscls
                        // was called.
                        new GoodsClsService(fragment.getActivity(), fragment.getGoodsClsRequestInfo(), mHandler).goodscls().setTag(TAG);
                        break;
                    case LoginService.LOGIN_40000404:
                        Log.d(TAG, "handleMessage: LoginService.LOGIN_40000404://用户登录失败");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                    case HncatvConstant.NETWORK_DISABLED:
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT:
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.app_msg_connect_timeout));
                        break;
                    // A server-side logout shows the same message as a failed login.
                    case HncatvConstant.USER_NOT_LOGIN:
                        Log.d(TAG, "handleMessage: HncatvConstant.USER_NOT_LOGIN://系统已经退出,需要重新登录");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                    case GoodsClsService.GOODSCLS_10001401:
                        Log.d(TAG, "handleMessage: GoodsClsService.GOODSCLS_10001401://获取商品分类成功");
                        // The payload is handed over before the finished callback, so the fragment
                        // has the data before it is told the request is over.
                        fragment.handleGoodsClsSuccess(msg.obj);
                        fragment.handleGoodsClsFinished();
                        break;
                    case GoodsClsService.GOODSCLS_40001401:
                        Log.d(TAG, "handleMessage: GoodsClsService.GOODSCLS_40001403://消息参数错误");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_one));
                        break;
                    case GoodsClsService.GOODSCLS_40001402:
                        Log.d(TAG, "handleMessage: GoodsClsService.GOODSCLS_40001403://获取商品分类失败");
                        fragment.handleGoodsClsFinished();
                        HncatvApplicationUtils.showToastShort(fragment, fragment.getString(R.string.getInfo_onFailure_two));
                        break;
                    case GoodsClsService.GOODSCLS_40001403:
                        Log.d(TAG, "handleMessage: GoodsClsService.GOODSCLS_40001403://获取商品分类失败");
                        fragment.handleGoodsClsFinished();
                        // Unlike the other failures, this toast text is a literal string rather
                        // than a string resource.
                        HncatvApplicationUtils.showToastShort(fragment, "获取商品分类失败.");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
