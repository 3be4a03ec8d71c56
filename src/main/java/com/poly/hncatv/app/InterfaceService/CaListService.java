/*
 * Fetches the user's smart-card list, drops entries with missing data, and stores the rest on the
 * cached user before notifying a Handler. cacardList builds the version, para JSON and token
 * parameters and passes them with a new callback to HncatvHttpRequest.cacardlist. On success code
 * 10002401 the callback filters the returned list in place, replaces the cached card list with it,
 * persists the user and sends CACARDLIST_10002401. Parameter errors, query failures, a lost
 * session and the two network errors each have their own message. Anything else sends
 * CACARDLIST_40002403.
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
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.CaListResponseInfo;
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
import java.util.Iterator;

/**
 * 获取智能卡列表数据接口
 * */
public class CaListService {
    /**
     * The first three values equal the server codes they answer; CACARDLIST_40002403 is the local
     * catch-all for unknown codes, exceptions and other network failures.
     */
    public static final int CACARDLIST_10002401 = 10002401;
    public static final int CACARDLIST_40002401 = 40002401;
    public static final int CACARDLIST_40002402 = 40002402;
    public static final int CACARDLIST_40002403 = 40002403;

    private static final String TAG = CaListService.class.getSimpleName();

    private Context context;
    private CaListRequestInfo info;
    private Handler handler;

    public CaListService(Context context, CaListRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * 发起获取智能卡列表请求
     * */
    public RequestHandle cacardList(){
        // Parameters are built at call time, so the token sent is the one stored when the request
        // starts.
        return HncatvHttpRequest.cacardlist(context,getRequestParams(),new CaListAsyncHttpResponseHandler());
    }

    /**
     * 组织请求参数
     * */
    public RequestParams getRequestParams(){
        RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        HncatvRequest<CaListRequestInfo> hncatvRequest = new HncatvRequest<>(info);
        String paraJson = new Gson().toJson(hncatvRequest);
        params.put(context.getString(R.string.app_request_para), paraJson);
        // The token goes with the request; the session-lost code 40000001 is handled in onSuccess.
        params.put(context.getString(R.string.app_request_token),HncatvUserUtils.getToken());
        return params;
    }

    /**
     * 获取智能卡异步Http请求回调函数
     * */
    private class CaListAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler{
        public CaListAsyncHttpResponseHandler(){
            // Captures the full generic response type for the base handler; the unchecked cast in
            // onSuccess assumes this same type.
            super(new TypeToken<HncatvResponse<CaListResponseListItem, CaListResponseInfo>>() {}.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(CaListService.TAG,"onSuccess", rawJsonResponse);
            try{
                @SuppressWarnings("unchecked")
                HncatvResponse<CaListResponseListItem,CaListResponseInfo> hncatvResponse = (HncatvResponse<CaListResponseListItem,CaListResponseInfo>) response;
                switch (hncatvResponse.getCode().trim()){
                    case "10002401":
                        Log.d(CaListService.TAG, "onSuccess: 获取智能卡列表成功");
                        // The filtered server list replaces the cached list outright, unlike
                        // binding, which merges a single card; the user is saved before the
                        // handler hears of success. A null user or data throws and ends in the
                        // catch-all.
                        UserObjectUtils.getUser().setCacardList(getCacardList(hncatvResponse.getData().getList()));
                        UserObjectUtils.saveUser();
                        handler.sendEmptyMessage(CACARDLIST_10002401);
                        return;
                    case "40002401":
                        Log.d(CaListService.TAG, "onSuccess: 消息参数错误");
                        // Unlike binding, parameter errors and query failures reach the caller as
                        // separate messages.
                        handler.sendEmptyMessage(CACARDLIST_40002401);
                        return;
                    case "40002402":
                        Log.d(CaListService.TAG, "onSuccess: 获取智能卡列表失败(query ca list failed)");
                        handler.sendEmptyMessage(CACARDLIST_40002402);
                        return;
                    case "40000001":
                        Log.d(CaListService.TAG, "onSuccess: 系统已经退出");
                        // userLoginTimeout runs before USER_NOT_LOGIN is posted, so its effects
                        // are in place when the handler reacts.
                        HncatvUserUtils.userLoginTimeout();
                        handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached for unknown codes, including a server 40002403, and for any exception thrown
            // in the switch.
            Log.d(CaListService.TAG, "onSuccess: 获取智能卡列表失败");
            handler.sendEmptyMessage(CACARDLIST_40002403);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(CaListService.TAG,"onFailure", PolyTools.throwToString(throwable));
            try{
                // SocketException first, then timeouts through InterruptedIOException; any other
                // throwable, or a null one, falls through to CACARDLIST_40002403.
                if(throwable instanceof SocketException){
                    Log.d(CaListService.TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }
                if(throwable instanceof InterruptedIOException){
                    Log.d(CaListService.TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d(CaListService.TAG, "onFailure: 获取智能卡列表失败");
            handler.sendEmptyMessage(CACARDLIST_40002403);
        }
    }

    /**
     * 去掉信息不完整的智能卡
     * */
    private ArrayList<CaListResponseListItem> getCacardList(ArrayList<CaListResponseListItem> list){
        try{
            // The iterator's own remove is used because removing through the list while iterating
            // would throw ConcurrentModificationException. The argument list is changed and
            // returned, so [ok, blank-name, ok] becomes [ok, ok]. A null list throws at
            // iterator(), is caught, and null is returned and stored.
            Iterator<CaListResponseListItem> iterator = list.iterator();
            while(iterator.hasNext()){
                CaListResponseListItem item = iterator.next();
                try{
                    // A null item also fails the check, because its getter throws inside the check
                    // and gives false, so it is removed.
                    if(!isCaListResponseListOk(item)){
                        iterator.remove();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 判断智能卡是否正常
     * */
    private boolean isCaListResponseListOk(CaListResponseListItem item){
        try{
            // Each of the four fields must be non-null and non-blank after trimming; a null field
            // throws on trim and is caught, giving false, and an areacode of " " trims to length 0
            // and also fails.
            String causer = item.getCauser().trim();
            String name = item.getName().trim();
            String cacard = item.getCacard().trim();
            String areacode = item.getAreacode().trim();
            if(causer.length()>0 && name.length()>0 && cacard.length()>0 && areacode.length()>0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
