/*
 * Requests the smart-card list for DefaultCaActivity and turns each outcome into calls on that
 * activity. cacardList() hands the request to CommonCaListService along with this class's
 * main-looper handler and TAG. The handler receives the result code. In every case it handles, it
 * first calls onCaListFinish() and then either handleCaListSuccess() or a short toast that
 * explains the failure. Codes outside the six listed are ignored, and onCaListFinish() is not
 * called for them.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.CaListService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

/**
 * 获取智能卡列表
 */
public class DefaultCaActivityService01 {

    private static final String TAG = DefaultCaActivityService01.class.getSimpleName();

    private final DefaultCaActivity activity;

    private final CaListRequestInfo info;

    public DefaultCaActivityService01(DefaultCaActivity activity, CaListRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void cacardList() {
        // The method returns at once with no value; the outcome arrives later, and only through
        // mHandler.
        new CommonCaListService(activity, info, mHandler).cacardList().setTag(TAG);
    }

    /**
     * Tied to the main looper, so the activity callbacks and toasts below run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case CaListService.CACARDLIST_10002401://获取智能卡列表成功
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_10002401://获取智能卡列表成功");
                        // onCaListFinish() runs before handleCaListSuccess(), so the finishing
                        // step is done before the activity acts on the new list.
                        activity.onCaListFinish();
                        activity.handleCaListSuccess();
                        break;
                    case CaListService.CACARDLIST_40002401://获取智能卡列表失败
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        activity.onCaListFinish();
                        // The three list-failure codes differ only in the text shown: two use
                        // string resources and the third uses a fixed message.
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_one));
                        break;
                    case CaListService.CACARDLIST_40002402://获取智能卡列表失败
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        activity.onCaListFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.getInfo_onFailure_two));
                        break;
                    case CaListService.CACARDLIST_40002403://获取智能卡列表失败
                        Log.d(TAG, "handleMessage: CaListService.CACARDLIST_40002403://获取智能卡列表失败");
                        activity.onCaListFinish();
                        HncatvApplicationUtils.showToastShort(activity, "获取智能卡列表失败.");
                        break;
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.onCaListFinish();
                        // Network and timeout failures get their own shared app messages, separate
                        // from the list-specific failure texts.
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.onCaListFinish();
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                        break;
                }
            } catch (Exception e) {
                // An exception from any activity call is printed and swallowed, so the handler
                // keeps processing later messages.
                e.printStackTrace();
            }
        }
    };

}
