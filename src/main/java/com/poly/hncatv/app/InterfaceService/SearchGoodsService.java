/*
 * Runs a goods search for a prepared SearchGoodsRequestInfo and delivers the outcome to a Handler.
 * searchgoods builds the parameters, including the token, with getSearchGoodsRequestParams. It
 * passes them with a SearchGoodsAsyncHttpResponseHandler to HncatvHttpRequest.searchgoods and
 * returns the RequestHandle. On success the whole response object travels in the message; every
 * other outcome is an empty message whose "what" value names the case.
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
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.SearchGoodsRequestInfo;
import com.poly.hncatv.app.beans.SearchGoodsResponseInfo;
import com.poly.hncatv.app.beans.SearchGoodsResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class SearchGoodsService {
    private static final String TAG = SearchGoodsService.class.getSimpleName();
    /**
     * The "what" value for a successful search; its message is the only one in this class that
     * carries a payload.
     */
    public static final int SEARCHGOODS_10001601 = 10001601;
    /**
     * Failure value shared by parameter errors, failed searches, unknown codes, parse errors and
     * unclassified transport failures.
     */
    public static final int SEARCHGOODS_40001603 = 40001603;
    /**
     * The fields are final and set once, so repeated searchgoods calls reuse the same info and
     * Handler, while the token is read again on each call.
     */
    private final Handler handler;
    private final SearchGoodsRequestInfo info;
    private final Context context;

    public SearchGoodsService(Context context, SearchGoodsRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    public RequestHandle searchgoods() {
        return HncatvHttpRequest.searchgoods(context, getSearchGoodsRequestParams(),
                new SearchGoodsAsyncHttpResponseHandler());
    }

    public RequestParams getSearchGoodsRequestParams() {
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        // The info bean is serialized when searchgoods runs, so changes made to it before that
        // call are sent.
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(info)));
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    private class SearchGoodsAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public SearchGoodsAsyncHttpResponseHandler() {
            super(new TypeToken<HncatvResponse<SearchGoodsResponseListItem, SearchGoodsResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                @SuppressWarnings({ "unchecked", "RedundantCast" })
                HncatvResponse<SearchGoodsResponseListItem, SearchGoodsResponseInfo> rx = (HncatvResponse<SearchGoodsResponseListItem, SearchGoodsResponseInfo>) response;
                // trim() makes a padded code such as " 10001601" match the success case; a null
                // response or a null code throws, is caught, and ends as SEARCHGOODS_40001603.
                String repCode = rx.getCode().trim();
                switch (repCode) {
                    case "10001601":
                        Log.d(TAG, "onSuccess: 搜索商品成功");
                        // msg.obj is the whole HncatvResponse, so the receiving Handler has to
                        // cast it back to HncatvResponse<SearchGoodsResponseListItem,
                        // SearchGoodsResponseInfo> to read the results.
                        handler.sendMessage(handler.obtainMessage(SEARCHGOODS_10001601, rx));
                        return;
                    case "40001601":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(SEARCHGOODS_40001603);
                        return;
                    case "40001602":
                        Log.d(TAG, "onSuccess: 搜索商品失败(search goods failed)");
                        handler.sendEmptyMessage(SEARCHGOODS_40001603);
                        return;
                    case "40000001":
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout is called before USER_NOT_LOGIN is posted to the
                        // Handler.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未知返回码或解析异常
            Log.d(TAG, "onSuccess: 搜索商品失败");
            handler.sendEmptyMessage(SEARCHGOODS_40001603);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // ConnectException and the other SocketException subclasses are reported as
                // NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // SocketTimeoutException is an InterruptedIOException, so timeouts map to
                // CONNECT_TIMEOUT.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 搜索商品失败");
            // A null throwable, or any other throwable type, fails both checks and falls through
            // to the generic failure value.
            handler.sendEmptyMessage(SEARCHGOODS_40001603);
        }
    }
}
