/*
 * Requests the categorized app list. It builds form params from the request info, the app version
 * string and the current token, sends them through HncatvHttpRequest.groupapp, and reports the
 * result to the Handler as a Message. The response handler maps the server code string to an int
 * and then dispatches on that int, while onFailure sorts network exceptions by type. Only the
 * success code 10002201 carries the parsed HncatvResponse as obj. Unknown codes, bad replies and
 * other failures end in GROUPAPP_40002203.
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
import com.poly.hncatv.app.beans.GroupAppRequestInfo;
import com.poly.hncatv.app.beans.GroupAppResponseInfo;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;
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
 *注释：获取分类应用服务类
 **/

public class GroupAppService
{
    /**
     * Server codes map to the constant with the same number: "10002201" is success, "40002201" is
     * logged as a message parameter error, and "40002202" as a failed query.
     */
    public static final int GROUPAPP_10002201 = 10002201;
    public static final int GROUPAPP_40002201 = 40002201;
    public static final int GROUPAPP_40002202 = 40002202;
    /**
     * Local fallback only; no server code maps to it.
     */
    public static final int GROUPAPP_40002203 = 40002203;

    private static final String TAG = GroupAppService.class.getSimpleName();
    /**
     * Used only to read string resources and to start the HTTP call.
     */
    private final Context context;
    private final Handler handler;
    /**
     * Serialized only when getRequestParams runs, so its state at the moment groupapp() is called
     * is what gets sent.
     */
    private final GroupAppRequestInfo info;

    public GroupAppService(Context context, GroupAppRequestInfo info, Handler handler)
    {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Params and a new response handler are built on each call; the RequestHandle lets the caller
     * cancel the request.
     */
    public RequestHandle groupapp()
    {
        return HncatvHttpRequest.groupapp(this.context, this.getRequestParams(), new GroupAppService.GroupAppAsyncHttpResponseHandler());
    }

    public RequestParams getRequestParams()
    {
        RequestParams rp = new RequestParams();
        rp.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        rp.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        // The token is read now, so a token refreshed after this call is not used by this request.
        rp.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return rp;
    }

    private class GroupAppAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public GroupAppAsyncHttpResponseHandler()
        {
            // The anonymous TypeToken subclass keeps the generic item and info types so they can
            // be handed to the base handler.
            super(new TypeToken<HncatvResponse<GroupAppResponseListItem, GroupAppResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                              Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                int what = 0;
                // A null response or one that is not an HncatvResponse throws here, and the catch
                // routes it to GROUPAPP_40002203.
                HncatvResponse hncatvResponse = (HncatvResponse) response;
                // trim ignores surrounding whitespace; a null code throws, and any unknown code
                // sets what to -1.
                switch (hncatvResponse.getCode().trim()) {
                    case "10002201":
                        what = GroupAppService.GROUPAPP_10002201;
                        break;
                    case "40002201":
                        what = GroupAppService.GROUPAPP_40002201;
                        break;
                    case "40002202":
                        what = GroupAppService.GROUPAPP_40002202;
                        break;
                    case "40000001":
                        what = HncatvConstant.USER_NOT_LOGIN;
                        break;
                    default:
                        what = -1;
                }
                // Each matched case sends one message and returns; anything else falls through to
                // the fallback after the catch.
                switch (what) {
                    case GroupAppService.GROUPAPP_10002201:
                        Log.d(TAG, "onSuccess: 获取分类应用成功");
                        // obj is the entire parsed response; every other outcome sends an empty
                        // message.
                        handler.sendMessage(handler.obtainMessage(GroupAppService.GROUPAPP_10002201, hncatvResponse));
                        return;
                    case GroupAppService.GROUPAPP_40002201:
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(GroupAppService.GROUPAPP_40002201);
                        return;
                    case HncatvConstant.USER_NOT_LOGIN:
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // Completes before the message is sent, so the receiver handles
                        // USER_NOT_LOGIN after the timeout logic has run.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case GroupAppService.GROUPAPP_40002202:
                        Log.d(TAG, "onSuccess: 获取分类应用失败(query group app failed)");
                        handler.sendEmptyMessage(GroupAppService.GROUPAPP_40002202);
                        return;
                }
            }
            catch (Exception e)
            {
                // Swallowed so that the fallback below still sends a message.
                e.printStackTrace();
            }
            Log.d(TAG, "onSuccess: 获取分类应用失败");
            handler.sendEmptyMessage(GroupAppService.GROUPAPP_40002203);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                              Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));

            try
            {
                // Socket errors such as a refused connection become NETWORK_DISABLED.
                if(throwable instanceof SocketException)
                {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                // Timeouts, including socket read timeouts, become CONNECT_TIMEOUT.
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
            Log.d(TAG, "onFailure: 获取分类应用失败");
            // Same fallback code as onSuccess, so a null or any other throwable is
            // indistinguishable from an unexpected server code.
            handler.sendEmptyMessage(GroupAppService.GROUPAPP_40002203);
        }
    }
}
