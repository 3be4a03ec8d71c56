/*
 * Fetches the home-page info and sends the outcome to the Handler given to the constructor. Params
 * come from the request info, the app version string and the token, and go out through
 * HncatvHttpRequest.getHomeinfo. The response handler first maps the server code string to an int
 * and then dispatches on that int. Two codes carry the parsed response as obj: 10000501 and
 * 10000502, the latter logged as already being the latest version, so the receiver must treat both
 * as data-bearing. All other codes, bad replies and unclassified failures end in
 * HOMEINFO_40000503.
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
import com.poly.hncatv.app.beans.HomeInfoRequestInfo;
import com.poly.hncatv.app.beans.HomeInfoResponseInfo;
import com.poly.hncatv.app.beans.HomeInfoResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * 注释：HomeInfoService : 首页接口服务
 * 功能：获取首页信息接口
 **/

public class HomeInfoService  {
    /**
     * Fetches the home-page info and posts the result to the Handler. The Message's what is a
     * HOMEINFO code or a shared HncatvConstant code (40000001, 40000103, 40000104).
     */
    private static final String TAG = HomeInfoService.class.getSimpleName();
    /**
     * These fields are not final, but only the constructor assigns them.
     */
    private Context context;
    private Handler handler;
    /**
     * Serialized to JSON only inside getRequestParams, so it is read when homeInfo() is called.
     */
    private HomeInfoRequestInfo info;

    public HomeInfoService(Context context, HomeInfoRequestInfo info,Handler handler){
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * Each constant equals the numeric server code that maps to it, so for a known reply what
     * matches the code the server sent.
     */
    public static final int HOMEINFO_10000501 = 10000501;  //首页宣传信息获取成功
    public static final int HOMEINFO_40000501 = 40000501;  //消息参数错误
    public static final int HOMEINFO_40000502 = 40000502;  //获取数据失败
    /**
     * Local fallback only; no server code maps to it.
     */
    public static final int HOMEINFO_40000503 = 40000503;  //失败
    /**
     * A second success-type code; like 10000501 it is delivered with the response as obj.
     */
    public static final int HOMEINFO_10000502 = 10000502 ;  //已经是最新版本

    /**
     * 功能：获取首页信息
     */
    public RequestHandle homeInfo(){
        // Each call builds fresh params and a new response handler; the RequestHandle allows
        // cancelling.
        return HncatvHttpRequest.getHomeinfo(this.context,this.getRequestParams(),new HomeInfoAsyncHttpResponseHandler());
    }


    /**
     * Three fields keyed by string resources: the version string, the Gson JSON of the wrapped
     * info, and the token as it stands now.
     */
    public RequestParams getRequestParams(){
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(
                new HncatvRequest<HomeInfoRequestInfo>(this.info)
        ));
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params ;

    }


    private class HomeInfoAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public HomeInfoAsyncHttpResponseHandler(){
            // The anonymous TypeToken keeps the full generic type for the base handler.
            super(new TypeToken<HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo>>(){}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                              Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                // The first switch overwrites this in every case, and unknown codes end at -1 as
                // well.
                int what = -1 ;
                HncatvResponse hncatvResponse = (HncatvResponse) response;

                // trim tolerates whitespace around the code; a null response or null code throws
                // and ends in HOMEINFO_40000503.
                switch (hncatvResponse.getCode().trim()){
                    case "10000501":
                        what = HomeInfoService.HOMEINFO_10000501 ;
                        break;
                    case "10000502":
                        what = HomeInfoService.HOMEINFO_10000502 ;
                        break;
                    case "40000501":
                        what = HomeInfoService.HOMEINFO_40000501 ;
                        break;
                    case "40000502":
                        what = HomeInfoService.HOMEINFO_40000502 ;
                        break;
                    case "40000001":
                        what = HncatvConstant.USER_NOT_LOGIN ;
                        break;
                    default:
                        what = -1;
                }

                // Each matched case sends one message and returns; unmatched values reach the
                // fallback after the catch.
                switch(what){
                    case HomeInfoService.HOMEINFO_10000501:
                        Log.d(TAG, "onSuccess: 首页宣传信息获取成功");
                        handler.sendMessage(handler.obtainMessage(HOMEINFO_10000501,hncatvResponse));
                        return;
                    case HomeInfoService.HOMEINFO_10000502:
                        Log.d(TAG, "onSuccess: 已经是最新版本");
                        // Carries the full response, the same as the 10000501 case.
                        handler.sendMessage(handler.obtainMessage(HOMEINFO_10000502, hncatvResponse));
                        return;
                    case HncatvConstant.USER_NOT_LOGIN:
                        Log.d(TAG, "onSuccess: 系统已经退出");
                        // Finishes before the message is sent, so the receiver reacts after the
                        // timeout handling.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case HomeInfoService.HOMEINFO_40000501:
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        handler.sendEmptyMessage(HOMEINFO_40000501);
                        return;
                    case HomeInfoService.HOMEINFO_40000502:
                        Log.d(TAG, "onSuccess: 获取数据失败");
                        handler.sendEmptyMessage(HOMEINFO_40000502);
                        return;
                }

            }catch (Exception e) {
                // Swallowed so the fallback below still sends a message.
                e.printStackTrace();
            }
            Log.d(TAG, "onSuccess: 获取首页信息失败");
            // Reached after an unmatched code or any exception in the try block.
            handler.sendEmptyMessage(HOMEINFO_40000503);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                              Object errorResponse) {

            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try{
                // Socket errors such as a refused connection become NETWORK_DISABLED.
                if(throwable instanceof SocketException){
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED); //填写特殊的错误代码
                    return;
                }
                // Timeouts, including socket read timeouts, become CONNECT_TIMEOUT.
                if(throwable instanceof InterruptedIOException){
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);  //填写特殊的错误代码
                    return;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d(TAG, "onFailure: 获取首页信息失败");
            // Any other throwable, including null, ends here with the same code as the onSuccess
            // fallback.
            handler.sendEmptyMessage(HOMEINFO_40000503);

        }
    }


}
