/*
 * Requests boot-time information from the server while a progress dialog is shown, and reports the
 * outcome to a Handler. bootinfo builds form parameters from string resources and the request
 * bean, with no token, and passes them with a new callback to HncatvHttpRequest.bootinfo. The
 * callback shows its dialog in onStart and dismisses it in onFinish, and in between maps the
 * trimmed response code or the network error to a message. Only the full-success message carries
 * the parsed response as its object.
 */
package com.poly.hncatv.app.InterfaceService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.BootInfoRequestInfo;
import com.poly.hncatv.app.beans.BootInfoResponseInfo;
import com.poly.hncatv.app.beans.BootInfoResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class BootInfoService{
    /**
     * BOOTINFO_40000303 is the catch-all failure. Network errors use 40000103 and 40000104, from
     * HncatvConstant.
     */
    public static final int BOOTINFO_10000301 = 10000301;
    /**
     * Success with nothing to synchronise; it is sent as an empty message without the response.
     */
    public static final int BOOTINFO_10000302 = 10000302;
    public static final int BOOTINFO_40000303 = 40000303;

    private static final String TAG = BootInfoService.class.getSimpleName();

    /**
     * All three are fixed at construction; the progress dialog of each callback is also built on
     * this context.
     */
    private final Context context;
    private final BootInfoRequestInfo info;
    private final Handler handler;

    public BootInfoService(Context context, BootInfoRequestInfo info, Handler handler){
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * 发起开机信息请求
     * */
    public RequestHandle bootinfo(){
        // Each call creates a new callback and with it a new progress dialog, so overlapping calls
        // each show their own dialog.
        return HncatvHttpRequest.bootinfo(context,getRequestParams(),new BootInfoAsyncHttpResponseHandler());
    }

    /**
     * 组织开机信息请求参数
     * */
    public RequestParams getRequestParams(){
        RequestParams requestParams = new RequestParams();
        // Only the version and the para JSON are sent; unlike the card services, no token
        // parameter is added.
        requestParams.put(context.getString(R.string.app_request_reqvsn),context.getString(R.string.mainactivity_reqvsn));
        HncatvRequest<BootInfoRequestInfo> hncatvRequest = new HncatvRequest<>(info);
        String paraJson = new Gson().toJson(hncatvRequest);
        requestParams.put(context.getString(R.string.app_request_para),paraJson);
        return requestParams;
    }

    /**
     * 开机信息异步Http请求回调函数
     * */
    private class BootInfoAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        /**
         * Created together with the callback, so it exists before the request starts; only
         * outside-touch cancelling is turned off, and setCancelable is never called.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);
        public BootInfoAsyncHttpResponseHandler(){
            super(new TypeToken<HncatvResponse<BootInfoResponseListItem,BootInfoResponseInfo>>(){}.getType());
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            progressDialog.show();
            // The custom layout is set after show(), once the dialog has built its own content, so
            // it replaces that content instead of being overwritten by it.
            progressDialog.setContentView(R.layout.app_progressdialog);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(BootInfoService.TAG,"onSuccess", rawJsonResponse);
            try{
                @SuppressWarnings("unchecked")
                HncatvResponse<BootInfoResponseListItem,BootInfoResponseInfo> hncatvResponse = (HncatvResponse<BootInfoResponseListItem,BootInfoResponseInfo>) response;
                switch (hncatvResponse.getCode().trim()){
                    case "10000301":
                        Log.d(BootInfoService.TAG, "onSuccess: 获取开机信息成功");
                        // The whole parsed response goes to the handler as msg.obj, so the
                        // receiver must cast it back to HncatvResponse<BootInfoResponseListItem,
                        // BootInfoResponseInfo>.
                        handler.sendMessage(handler.obtainMessage(BOOTINFO_10000301,hncatvResponse));
                        return;
                    case "10000302":
                        Log.d(BootInfoService.TAG, "onSuccess: 获取开机信息成功（无信息同步）");
                        handler.sendEmptyMessage(BOOTINFO_10000302);
                        return;
                    case "40000301":
                        Log.d(BootInfoService.TAG, "onSuccess: 消息参数错误");
                        // Parameter errors and data failures both collapse into the catch-all
                        // BOOTINFO_40000303.
                        handler.sendEmptyMessage(BOOTINFO_40000303);
                        return;
                    case "40000302":
                        Log.d(BootInfoService.TAG, "onSuccess: 获取数据失败");
                        handler.sendEmptyMessage(BOOTINFO_40000303);
                        return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached for unknown codes and for exceptions such as a null response or code; there
            // is no session-lost case here, so 40000001 also ends up at this line.
            Log.d(BootInfoService.TAG, "onSuccess: 获取开机信息失败");
            handler.sendEmptyMessage(BOOTINFO_40000303);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(BootInfoService.TAG,"onFailure", PolyTools.throwToString(throwable));
            try{
                // Network errors map as in the card services: SocketException first, then timeouts
                // via InterruptedIOException, and anything else, including a null throwable, to
                // the catch-all.
                if(throwable instanceof SocketException){
                    Log.d(BootInfoService.TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                if(throwable instanceof InterruptedIOException){
                    Log.d(BootInfoService.TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d(BootInfoService.TAG, "onFailure: 获取开机信息失败");
            handler.sendEmptyMessage(BOOTINFO_40000303);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The HTTP library calls onFinish after either onSuccess or onFailure, so the dialog
            // is dismissed on every outcome.
            progressDialog.dismiss();
        }
    }
}
