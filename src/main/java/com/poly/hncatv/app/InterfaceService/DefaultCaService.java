/*
 * Asks the server to make one smart card the user's default and mirrors that choice in the locally
 * stored user. defaultca() serializes the request info into form parameters with
 * getRequestParams() and sends them through HncatvHttpRequest with an inner response handler. On
 * the success code the handler sets pdefault on every card in the in-memory list, persists the
 * user and then sends DEFAULTCA_10002501 to the caller's Handler. The logout code, the server
 * error codes, an unknown or unreadable reply and transport errors map to logout, failure, network
 * or timeout messages instead.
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
import com.poly.hncatv.app.beans.DefaultCaRequestInfo;
import com.poly.hncatv.app.beans.DefaultCaResponseInfo;
import com.poly.hncatv.app.beans.DefaultCaResponseListItem;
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

public class DefaultCaService {
    private static final String TAG = DefaultCaService.class.getSimpleName();
    public static final int DEFAULTCA_10002501 = 10002501;//设置默认智能卡成功:
    /**
     * A shared failure value. It is sent for server codes 40002501 and 40002502, for any unknown
     * code and for transport errors other than socket and timeout errors.
     */
    public static final int DEFAULTCA_40002503 = 40002503;//设置默认智能卡失败(消息参数错误|set default ca failed)

    private final Context context;
    private final DefaultCaRequestInfo info;
    private final Handler handler;

    public DefaultCaService(Context context, DefaultCaRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public RequestHandle defaultca() {
        return HncatvHttpRequest.defaultca(context, getRequestParams(), new DefaultCaAsyncHttpResponseHandler());
    }

    /**
     * There are three entries: the request version, the info wrapped in HncatvRequest as Gson
     * JSON, and the user's login token. All keys are read from string resources.
     */
    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        requestParams.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        requestParams.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return requestParams;
    }

    private class DefaultCaAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public DefaultCaAsyncHttpResponseHandler() {
            super(new TypeToken<HncatvResponse<DefaultCaResponseListItem, DefaultCaResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                // This is an unchecked cast. A wrong type or a null code throws, the exception is
                // caught, and control reaches the generic failure message after the switch.
                HncatvResponse<DefaultCaResponseListItem, DefaultCaResponseInfo> hncatvResponse = (HncatvResponse<DefaultCaResponseListItem, DefaultCaResponseInfo>) response;
                switch (hncatvResponse.getCode().trim()) {
                    case "10002501"://设置默认智能卡成功:
                        Log.d(TAG, "onSuccess: 设置默认智能卡成功");
                        // The flags are changed in memory first and then written by saveUser(), so
                        // the stored user already matches the new default when the caller is
                        // notified.
                        setDefaultCaCard();//在本地设置默认智能卡信息
                        UserObjectUtils.saveUser();//保存用户的最新数据
                        handler.sendEmptyMessage(DEFAULTCA_10002501);
                        return;
                    case "40000001"://系统已经退出
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case "40002501"://消息参数错误
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(DEFAULTCA_40002503);
                        return;
                    case "40002502"://设置默认智能卡失败(set default ca failed)
                        Log.d(TAG, "onSuccess: 设置默认智能卡失败(set default ca failed)");
                        handler.sendEmptyMessage(DEFAULTCA_40002503);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs for unlisted codes, for example "50000000", and after any exception thrown
            // inside the try.
            Log.d(TAG, "onSuccess: 设置默认智能卡失败");
            handler.sendEmptyMessage(DEFAULTCA_40002503);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // Socket errors are checked before InterruptedIOException. SocketTimeoutException
                // is a subclass of the latter, so timeouts send CONNECT_TIMEOUT.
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

            Log.d(TAG, "onFailure: 设置默认智能卡失败");
            handler.sendEmptyMessage(DEFAULTCA_40002503);
        }
    }
    /**
     * Makes the requested card the only default: each item whose trimmed number equals info's gets
     * pdefault "1", and every other item gets "2". For example, cards A, B and C with B requested
     * end as A=2, B=1, C=2. If two items share B's number, both get "1".
     */
    private void setDefaultCaCard() {
        ArrayList<CaListResponseListItem> cacardList = UserObjectUtils.getUser().getCacardList();
        try {
            // The original list is iterated directly, because items are only modified, never added
            // or removed.
            for (CaListResponseListItem item : cacardList) {
                try {
                    if (item.getCacard().trim().equals(info.getCacard().trim())) {
                        item.setPdefault("1");
                    } else {
                        item.setPdefault("2");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An item whose comparison throws, such as one with a null card number or when
                    // info's card is null, is demoted to "2" rather than keeping an old "1".
                    item.setPdefault("2");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
