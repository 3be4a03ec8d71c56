/*
 * Sends a bind-smart-card request and turns the server's answer into Handler messages for the
 * caller. bindCa builds form parameters from string resources, the request bean and the stored
 * token, then passes them with a new private callback to HncatvHttpRequest.bindca. The callback
 * casts the parsed response and switches on its trimmed code. On success, and only if the returned
 * card info has all four fields filled, it swaps that card into the cached user's card list,
 * persists the user and then signals success. Other codes, incomplete data, exceptions and network
 * errors map to the failure messages below.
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
import com.poly.hncatv.app.beans.BindCaResponseInfo;
import com.poly.hncatv.app.beans.BindCaResponseListItem;
import com.poly.hncatv.app.beans.BindCacardRequestInfo;
import com.poly.hncatv.app.beans.CaListResponseListItem;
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

/**
 * 绑定智能卡接口服务类
 */
public class BindCaService {
    /**
     * Handler message codes. BINDCA_40002704 is the catch-all failure. Network errors use 40000103
     * and 40000104, and a lost session uses 40000001; these three come from HncatvConstant.
     */
    public static final int BINDCA_10002701 = 10002701;
    /**
     * Sent only for server code 40002703, whose value it shares; no other server error gets its
     * own message here.
     */
    public static final int BINDCA_40002703 = 40002703;
    public static final int BINDCA_40002704 = 40002704;

    private static final String TAG = BindCaService.class.getSimpleName();

    /**
     * Used both to read the parameter names from string resources and as the context handed to the
     * HTTP helper.
     */
    private Context context;
    /**
     * Read each time bindCa runs, so changes made to this bean before the call are what gets sent.
     */
    private BindCacardRequestInfo info;
    private Handler handler;

    public BindCaService(Context context, BindCacardRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * 发起绑定智能卡请求
     * */
    public RequestHandle bindCa(){
        // Parameters, including the token, are built at call time rather than in the constructor;
        // the returned handle lets the caller cancel the request.
        return HncatvHttpRequest.bindca(context,getBindCaRequestParams(),new BindCaAsyncHttpResponseHandler());
    }

    /**
     * 组织请求参数
     * */
    public RequestParams getBindCaRequestParams(){
        RequestParams params = new RequestParams();
        // Parameter keys come from string resources, so the field names the server expects are
        // kept in resources, not in this class.
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        HncatvRequest<BindCacardRequestInfo> hncatvRequest = new HncatvRequest<>(info);
        // The bean is wrapped in HncatvRequest and that wrapper is serialised whole by Gson into
        // the para field.
        String paraJson = new Gson().toJson(hncatvRequest);
        params.put(context.getString(R.string.app_request_para), paraJson);
        // The bind request carries the user's token; the session-lost code 40000001 is handled in
        // onSuccess.
        params.put(context.getString(R.string.app_request_token),HncatvUserUtils.getToken());
        return params;
    }

    /**
     * 绑定Ca异步Http请求回调函数
     * */
    private class BindCaAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler{
        public BindCaAsyncHttpResponseHandler(){
            // The anonymous TypeToken subclass captures the full generic response type at runtime
            // and hands it to the base handler; the unchecked cast in onSuccess assumes this same
            // type.
            super(new TypeToken<HncatvResponse<BindCaResponseListItem, BindCaResponseInfo>>() {}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(BindCaService.TAG,"onSuccess", rawJsonResponse);
            try{
                @SuppressWarnings("unchecked")
                HncatvResponse<BindCaResponseListItem,BindCaResponseInfo> hncatvResponse = (HncatvResponse<BindCaResponseListItem,BindCaResponseInfo>) response;
                switch (hncatvResponse.getCode().trim()){
                    case "10002701":
                        Log.d(BindCaService.TAG, "onSuccess: 绑定智能卡成功");
                        BindCaResponseInfo bindCaResponseInfo = hncatvResponse.getData().getInfo();
                        // A success code alone is not enough: if causer, name, cacard or areacode
                        // is null or blank, break leaves the switch and BINDCA_40002704 is sent
                        // instead.
                        if(isBindCacardResponseInfoOk(bindCaResponseInfo)){
                            saveCaListResponseListItem(bindCaResponseInfo);
                            handler.sendEmptyMessage(BINDCA_10002701);
                            return;
                        }
                        break;
                    case "40002701":
                        Log.d(BindCaService.TAG, "onSuccess: 消息参数错误");
                        // Parameter errors and server-side bind failures are not told apart for
                        // the caller; both become the catch-all BINDCA_40002704.
                        handler.sendEmptyMessage(BINDCA_40002704);
                        return;
                    case "40002702":
                        Log.d(BindCaService.TAG, "onSuccess: 绑定智能卡失败(bind ca failed)");
                        handler.sendEmptyMessage(BINDCA_40002704);
                        return;
                    case "40002703":
                        Log.d(BindCaService.TAG, "onSuccess: 超过限定账户数");
                        handler.sendEmptyMessage(BINDCA_40002703);
                        return;
                    case "40000001":
                        Log.d(BindCaService.TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout runs before the message is posted, so whatever it
                        // changes is already in place when the handler reacts to USER_NOT_LOGIN.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached for an unknown code, an incomplete success payload, or any exception thrown
            // in the switch.
            Log.d(BindCaService.TAG, "onSuccess: 绑定智能卡失败");
            handler.sendEmptyMessage(BINDCA_40002704);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(BindCaService.TAG,"onFailure", PolyTools.throwToString(throwable));
            try{
                // SocketException is tested first and InterruptedIOException second, which covers
                // timeouts such as SocketTimeoutException; any other throwable, or a null one,
                // gets the catch-all.
                if(throwable instanceof SocketException){
                    Log.d(BindCaService.TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                if(throwable instanceof InterruptedIOException){
                    Log.d(BindCaService.TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d(BindCaService.TAG, "onFailure: 绑定智能卡失败");
            handler.sendEmptyMessage(BINDCA_40002704);
        }
    }

    /**
     * 更新BindCaResponseInfo
     * */
    private void saveCaListResponseListItem(BindCaResponseInfo bindCaResponseInfo){
        try{
            // Iterates over a copy so removing from the live list inside the loop cannot throw
            // ConcurrentModificationException; if the cached list is null the copy throws, the
            // outer catch swallows it, and the null check below creates an empty list.
            for(CaListResponseListItem caListResponseListItem : new ArrayList<>(UserObjectUtils.getUser().getCacardList())){
                try{
                    // Cards match on trimmed numbers, so a cached "A1 " and a bound "A1" are the
                    // same card and every earlier entry for it is removed; an entry with a null
                    // number is skipped by the inner catch.
                    if(caListResponseListItem.getCacard().trim().equals(bindCaResponseInfo.getCacard().trim())){
                        UserObjectUtils.getUser().getCacardList().remove(caListResponseListItem);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(UserObjectUtils.getUser().getCacardList() == null){
            UserObjectUtils.getUser().setCacardList(new ArrayList<CaListResponseListItem>());
        }

        // The bound card is appended, so with cached [A, B] and B bound again the list becomes [A,
        // B'] with B' last; saveUser then persists the changed user.
        UserObjectUtils.getUser().getCacardList().add(bindCaResponseInfo);
        UserObjectUtils.saveUser();
    }

    /**
     * 绑定智能卡是否成功
     * */
    private boolean isBindCacardResponseInfoOk(BindCaResponseInfo bindCaResponseInfo){
        try{
            // A null field throws on trim and is caught, giving false; a name of "  " trims to
            // length 0 and also gives false.
            String causer = bindCaResponseInfo.getCauser().trim();
            String name = bindCaResponseInfo.getName().trim();
            String cacard = bindCaResponseInfo.getCacard().trim();
            String areacode = bindCaResponseInfo.getAreacode().trim();
            if(causer.length()>0 && name.length()>0 && cacard.length()>0 && areacode.length()>0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
