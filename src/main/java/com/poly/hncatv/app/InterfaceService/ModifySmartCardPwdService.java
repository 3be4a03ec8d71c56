/*
 * Requests a password change through the modifycapwd call, authenticated with the current user
 * token, and reports the outcome to a Handler as one message code. modifycapwd() builds form
 * parameters from the stored request info and passes them, with an inner response handler, to
 * HncatvHttpRequest.modifycapwd. On success no local state changes; only MODIFYPWD_10002601 is
 * sent. Code 40000001 marks the session as timed out and sends USER_NOT_LOGIN. Every other result,
 * including network and timeout failures which get their own shared constants, is reported through
 * the fixed set of what values.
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
import com.poly.hncatv.app.beans.ModifyStartCardPwdRequestInfo;
import com.poly.hncatv.app.beans.ModifyStartCardPwdResponseInfo;
import com.poly.hncatv.app.beans.ModifyStartCardPwdResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class ModifySmartCardPwdService {
    /**
     * MODIFYPWD_40002603 is the single failure value. It is shared by the parameter error, code
     * 40002602, unknown codes and fallback failures.
     */
    public static final int MODIFYPWD_10002601 = 10002601;
    public static final int MODIFYPWD_40002603 = 40002603;
    private static final String TAG = ModifySmartCardPwdService.class.getSimpleName();
    private final Context context;
    private final Handler handler;
    private final ModifyStartCardPwdRequestInfo info;

    public ModifySmartCardPwdService(Context context, ModifyStartCardPwdRequestInfo info, Handler handler) {
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    /**
     * The result is delivered asynchronously; the returned handle only lets the caller follow or
     * cancel the call.
     */
    public RequestHandle modifycapwd() {
        return HncatvHttpRequest.modifycapwd(this.context, getRequestParams(), new ModifyCAPwdAsyncHttpResponseHandler());
    }

    /**
     * The para value is the Gson JSON of HncatvRequest wrapping the request info. The token is
     * taken from HncatvUserUtils at the moment this runs.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(this.context.getString(R.string.app_request_reqvsn), this.context.getString(R.string.mainactivity_reqvsn));
        params.put(this.context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(this.info)));
        params.put(this.context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    private class ModifyCAPwdAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        public ModifyCAPwdAsyncHttpResponseHandler() {
            // The TypeToken preserves HncatvResponse<ModifyStartCardPwdResponseListItem,
            // ModifyStartCardPwdResponseInfo> at runtime for the base handler.
            super(new TypeToken<HncatvResponse<ModifyStartCardPwdResponseListItem, ModifyStartCardPwdResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(ModifySmartCardPwdService.TAG, "onSuccess", rawJsonResponse);
            try {
                // A bad cast, a null response or a null code throws and is caught, leading to the
                // failure message.
                HncatvResponse<ModifyStartCardPwdResponseListItem, ModifyStartCardPwdResponseInfo> hncatvResponse = (HncatvResponse) response;
                String code = hncatvResponse.getCode().trim();
                // Numbering as in the account password service: 40000001 is 2 and 40002601 is 1.
                // An unlisted code keeps -1 and takes the default branch.
                int c = -1;
                switch (code) {
                    case "10002601":
                        c = 0;
                        break;
                    case "40000001":
                        c = 2;
                        break;
                    case "40002601":
                        c = 1;
                        break;
                    case "40002602":
                        c = 3;
                        break;
                }
                switch (c) {
                    // Nothing is stored locally on success, unlike the account password change,
                    // which rewrites the saved login info.
                    case 0:
                        Log.d(ModifySmartCardPwdService.TAG, "onSuccess: 修改密码成功");
                        ModifySmartCardPwdService.this.handler.sendEmptyMessage(ModifySmartCardPwdService.MODIFYPWD_10002601);
                        return;
                    case 1:
                        Log.d(ModifySmartCardPwdService.TAG, "onSuccess: 消息参数错误");
                        ModifySmartCardPwdService.this.handler.sendEmptyMessage(ModifySmartCardPwdService.MODIFYPWD_40002603);
                        return;
                    case 2:
                        Log.d(ModifySmartCardPwdService.TAG, "onSuccess: 系统已经退出");
                        // The logout bookkeeping runs before USER_NOT_LOGIN is sent, so the
                        // receiver finds the session already ended.
                        HncatvUserUtils.userLoginTimeout();
                        ModifySmartCardPwdService.this.handler.sendEmptyMessage(HncatvConstant.USER_NOT_LOGIN);
                        return;
                    case 3:
                        Log.d(ModifySmartCardPwdService.TAG, "onSuccess: 修改密码失败(modify password failed)");
                        ModifySmartCardPwdService.this.handler.sendEmptyMessage(ModifySmartCardPwdService.MODIFYPWD_40002603);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for unlisted codes and after any caught exception.
            Log.d(ModifySmartCardPwdService.TAG, "onSuccess: 修改密码失改");
            ModifySmartCardPwdService.this.handler.sendEmptyMessage(ModifySmartCardPwdService.MODIFYPWD_40002603);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(ModifySmartCardPwdService.TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                // A refused connection is a SocketException subclass and is reported as
                // NETWORK_DISABLED.
                if (throwable instanceof SocketException) {
                    Log.d(ModifySmartCardPwdService.TAG, "onFailure: 无法连接到网络");
                    ModifySmartCardPwdService.this.handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                } else if (throwable instanceof InterruptedIOException) {
                    Log.d(ModifySmartCardPwdService.TAG, "onFailure: 与服务器的连接超时");
                    ModifySmartCardPwdService.this.handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All other throwables, null included, give MODIFYPWD_40002603.
            Log.d(ModifySmartCardPwdService.TAG, "onFailure: 修改密码失改");
            ModifySmartCardPwdService.this.handler.sendEmptyMessage(ModifySmartCardPwdService.MODIFYPWD_40002603);
        }
    }
}
