/*
 * Sends a request to unbind one smart card from the logged-in user and reports the outcome to the
 * caller's Handler as one empty message. cancelbindca() builds the form parameters with
 * getRequestParams() and hands them to HncatvHttpRequest together with an inner response handler,
 * returning the RequestHandle for that call. On the success code the handler first drops the
 * matching card from the in-memory user's card list, then sends CANCELBINDCA_10002801. A logout
 * code, the server error codes, an unknown or unreadable reply and transport errors each map to a
 * logout, failure, network or timeout message.
 */
package com.poly.hncatv.app.InterfaceService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.CancelBindCaRequestInfo;
import com.poly.hncatv.app.beans.CancelBindCaResponseInfo;
import com.poly.hncatv.app.beans.CancelBindCaResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.ArrayList;

public class CancelBindCaService {
    private static final String TAG = CancelBindCaService.class.getSimpleName();
    public static final int CANCELBINDCA_10002801 = 10002801;//用户解绑智能卡成功
    /**
     * The one failure value for this service. It is sent for server codes 40002801 and 40002802,
     * for any unknown code and for transport errors that are neither socket nor timeout errors, so
     * the receiver cannot tell these cases apart.
     */
    public static final int CANCELBINDCA_40002803 = 40002803;//用户解绑智能卡失败(消息参数错误|cancel bind ca failed)

    private final Context context;
    private final CancelBindCaRequestInfo info;
    /**
     * Receives every outcome as a message whose what is either one of the constants above or a
     * value from HncatvConstant.
     */
    private final Handler handler;

    public CancelBindCaService(Context context, CancelBindCaRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public RequestHandle cancelbindca() {
        return HncatvHttpRequest.cancelbindca(context, getRequestParams(), new CancelBindCaAsyncHttpResponseHandler());
    }

    /**
     * The keys come from string resources. The para value is the request info wrapped in
     * HncatvRequest and serialized to JSON with Gson, and the current login token is attached as a
     * third entry.
     */
    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        requestParams.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        requestParams.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return requestParams;
    }

    private class CancelBindCaAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public CancelBindCaAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the full generic type, which is passed to the
            // base handler as the target type of the reply.
            super(new TypeToken<HncatvResponse<CancelBindCaResponseListItem, CancelBindCaResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                // This is an unchecked cast. If response is some other type, or getCode() returns
                // null, the exception is caught below and the method falls through to the generic
                // failure message.
                HncatvResponse<CancelBindCaResponseListItem, CancelBindCaResponseInfo> hncatvResponse = (HncatvResponse<CancelBindCaResponseListItem, CancelBindCaResponseInfo>) response;
                // The code is trimmed before matching, so " 10002801 " still counts as success.
                switch (hncatvResponse.getCode().trim()) {
                    case "10002801"://用户解绑智能卡成功
                        Log.d(TAG, "onSuccess: 用户解绑智能卡成功");
                        // The local list is changed before the message is sent, so the receiver
                        // already sees the card gone.
                        removeBindCacard();//删除本地数据里面绑定智能卡的数据
                        handler.sendEmptyMessage(CANCELBINDCA_10002801);
                        return;
                    case "40000001"://系统已经退出
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case "40002801"://消息参数错误
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(CANCELBINDCA_40002803);
                        return;
                    case "40002802"://用户解绑智能卡失败(cancel bind ca failed)
                        Log.d(TAG, "onSuccess: 用户解绑智能卡失败(cancel bind ca failed)");
                        handler.sendEmptyMessage(CANCELBINDCA_40002803);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is reached for any code not listed above, such as "50000000", and after any
            // exception in the switch.
            Log.d(TAG, "onSuccess: 用户解绑智能卡失败");
            handler.sendEmptyMessage(CANCELBINDCA_40002803);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // SocketException is tested first. InterruptedIOException also covers
                // SocketTimeoutException, its subclass, so read timeouts report CONNECT_TIMEOUT.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }

                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null throwable fails both instanceof tests, so it lands here along with every
            // other exception type.
            Log.d(TAG, "onFailure: 用户解绑智能卡失败");
            handler.sendEmptyMessage(CANCELBINDCA_40002803);
        }
    }

    /**
     * Removes from the shared user object every card entry whose trimmed number equals the unbound
     * card, so duplicate entries all go.
     */
    private void removeBindCacard() {
        ArrayList<CaListResponseListItem> cacardList = UserObjectUtils.getUser().getCacardList();
        try {
            // The loop walks a copy, so remove() on the real list cannot break the iteration with
            // a ConcurrentModificationException.
            for (CaListResponseListItem item : new ArrayList<>(cacardList)) {
                try {
                    // An item with a null card number throws and is caught per item, so the rest
                    // are still checked. If info's card is null, every comparison throws and
                    // nothing is removed.
                    if (item.getCacard().trim().equals(info.getCacard().trim())) {
                        cacardList.remove(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
