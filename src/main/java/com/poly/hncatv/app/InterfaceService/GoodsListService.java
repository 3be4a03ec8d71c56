/*
 * Builds a goods-list request from the request info, the app version string and the current user
 * token, and sends it through HncatvHttpRequest.goodslist. The outcome comes back to the caller's
 * Handler as a Message. The inner response handler works in two steps: it maps the server's code
 * string to an int, then dispatches on that int. Network failures are sorted by exception type in
 * onFailure. Each path ends in a single Handler send, and anything that fits no known case ends in
 * GOODSLIST_40001503. getRequestParams runs inside goodslist, so the token and the serialized info
 * are taken as they stand at that call.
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
import com.poly.hncatv.app.beans.GoodsListRequestInfo;
import com.poly.hncatv.app.beans.GoodsListResponseInfo;
import com.poly.hncatv.app.beans.GoodsListResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * Calls the goods-list endpoint and reports the outcome to the given Handler as a Message. The
 * Message's what is one of the codes below or a shared HncatvConstant code (40000001,
 * 40000103, 40000104). Only the success message carries the parsed response as obj.
 */
public class GoodsListService {
    private static final String TAG = GoodsListService.class.getSimpleName();
    /**
     * Each server-code constant holds the same number as its code string, so for a known reply the
     * Message's what equals the numeric server code; for example "10001501" arrives as what
     * 10001501.
     */
    public static final int GOODSLIST_10001501 = 10001501;  //获取分类商品成功
    /**
     * Holds 40001501, the same number as the server code mapped to it in onSuccess.
     */
    public static final int GOODSLIST_40001501 = 40001501;  //消息参数错误
    public static final int GOODSLIST_40001502 = 40001502;  //查询商品列表失败
    /**
     * No server code maps here; it is the local fallback for unknown codes, unparseable replies
     * and failures other than socket errors and timeouts.
     */
    public static final int GOODSLIST_40001503 = 40001503;  //失败

    /**
     * Read only for string resources in getRequestParams and passed to HncatvHttpRequest to start
     * the call.
     */
    private final Context context;
    /**
     * The service returns no result directly, so callers learn the outcome only by checking
     * Message.what here.
     */
    private final Handler handler;
    /**
     * Serialized to JSON only when getRequestParams runs, so changes made to this object before
     * goodslist() is called are sent.
     */
    private final GoodsListRequestInfo info;

    public GoodsListService(Context context, GoodsListRequestInfo info, Handler handler)
    {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Each call builds fresh params and a fresh response handler, so one service object can issue
     * repeated requests; the returned RequestHandle lets the caller cancel a request in flight.
     */
    public RequestHandle goodslist()
    {
        return HncatvHttpRequest.goodslist(this.context, this.getRequestParams(),
                new GoodsListService.GoodsListAsyncHttpResponseHandler());
    }

    /**
     * Produces three form fields keyed by string resources: the version string, the info wrapped
     * in an HncatvRequest and serialized by Gson, and the token read from HncatvUserUtils at this
     * moment.
     */
    public RequestParams getRequestParams()
    {
        RequestParams rp = new RequestParams();
        rp.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        rp.put(context.getString(R.string.app_request_para),
                new Gson().toJson(
                        new HncatvRequest<GoodsListRequestInfo>(this.info)
                ));
        rp.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return rp;
    }

    /**
     * A non-static inner class, so its callbacks can reach the outer service's handler field.
     */
    private class GoodsListAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public GoodsListAsyncHttpResponseHandler()
        {
            // An anonymous TypeToken subclass is needed to capture the full generic type, with its
            // item and info type arguments, and hand it to the base handler.
            super(new TypeToken<HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                              Object response) {
            // The base handler runs first, then the raw JSON is logged before any dispatch.
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                int what = 0;
                HncatvResponse hncatvResponse = (HncatvResponse) response;
                // trim lets a code with surrounding whitespace still match. A null response, a
                // non-HncatvResponse or a null code throws, is caught below and ends in
                // GOODSLIST_40001503. An unknown code becomes -1, which no case below matches.
                switch (hncatvResponse.getCode().trim()) {
                    case "10001501":
                        what = GoodsListService.GOODSLIST_10001501;
                        break;
                    case "40001501":
                        what = GoodsListService.GOODSLIST_40001501;
                        break;
                    case "40001502":
                        what = GoodsListService.GOODSLIST_40001502;
                        break;
                    case "40000001":
                        what = HncatvConstant.USER_NOT_LOGIN;
                        break;
                    default:
                        what = -1;
                }
                // Every matched case sends one message and returns; only unmatched values leave
                // this switch and reach the fallback after the catch. Case labels must be distinct
                // compile-time constants, so USER_NOT_LOGIN cannot share a value with a GOODSLIST
                // code.
                switch (what) {
                    case GoodsListService.GOODSLIST_10001501:
                        Log.d(TAG, "onSuccess: 获取分类商品成功");
                        // obj is the whole HncatvResponse, not just its list, so the receiver
                        // casts it and reads list and info itself.
                        handler.sendMessage(handler.obtainMessage(GoodsListService.GOODSLIST_10001501, hncatvResponse));
                        return;
                    case GoodsListService.GOODSLIST_40001501:
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(GoodsListService.GOODSLIST_40001501);
                        return;
                    case HncatvConstant.USER_NOT_LOGIN:
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // Runs before the message is sent, so the login-timeout handling has
                        // finished by the time the receiver sees USER_NOT_LOGIN.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case GoodsListService.GOODSLIST_40001502:
                        Log.d(TAG, "onSuccess: 获取分类商品失败(query goods list failed)");
                        handler.sendEmptyMessage(GoodsListService.GOODSLIST_40001502);
                        return;
                }
            }
            catch (Exception e)
            {
                // The exception is swallowed, so control reaches the fallback below and a bad
                // reply still produces a message.
                e.printStackTrace();
            }
            Log.d(TAG, "onSuccess: 获取分类商品失败");
            // Reached after an unmatched code or after any exception in the try block.
            handler.sendEmptyMessage(GoodsListService.GOODSLIST_40001503);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                              Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try
            {
                // SocketException, including connection refused, becomes 40000103.
                // InterruptedIOException, including socket timeouts, becomes 40000104. Any other
                // throwable, or a null one, falls through to GOODSLIST_40001503.
                if(throwable instanceof SocketException)
                {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // Neither exception class extends the other, so the order of these two checks does
                // not change the result.
                if(throwable instanceof InterruptedIOException)
                {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 获取分类商品失败");
            // This is the same code as the onSuccess fallback, so what alone cannot tell an HTTP
            // error from an unexpected server code.
            handler.sendEmptyMessage(GoodsListService.GOODSLIST_40001503);
        }
    }
}
