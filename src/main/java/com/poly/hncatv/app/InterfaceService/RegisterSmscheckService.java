/*
 * Requests an SMS verification code for one phone number and shows the outcome to the user as a
 * short toast. getSmscheck builds form parameters through getSmscheckRequestParams, which wraps
 * the bean from getSmscheckParams in HncatvRequest and serializes it with Gson. It then sends them
 * through HncatvAsyncHttpClient.get with a new SmscheckAsyncHttpResponseHandler. That handler
 * reads the response code and shows either a success toast or a failure toast, and nothing is
 * returned to the caller.
 */
package com.poly.hncatv.app.InterfaceService;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.SMSVerificationCodeRequestInfo;
import com.poly.hncatv.app.beans.SmscheckResponseInfo;
import com.poly.hncatv.app.beans.SmscheckResponseListItem;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 类名：RegisterSmscheckService
 * 功能：验证短信
 */
public class RegisterSmscheckService {
    private final  String TAG = RegisterSmscheckService.class.getSimpleName();
    /**
     * Used both to resolve the string resources that name the parameters and as the toast context,
     * so it has to stay valid until the response arrives.
     */
    private Activity activity;
    private String phoneNumber;

    public RegisterSmscheckService(Activity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    /** 获取验证码 */
    public void getSmscheck() {
        // The method returns nothing, so the caller gets no handle to the request and learns the
        // result only through the toasts the handler shows.
        HncatvAsyncHttpClient.get(activity, HncatvAsyncHttpClient.smscheck, getSmscheckRequestParams(),
                new SmscheckAsyncHttpResponseHandler());
    }

    private SMSVerificationCodeRequestInfo getSmscheckParams() {
        SMSVerificationCodeRequestInfo requestInfo = new SMSVerificationCodeRequestInfo();
        requestInfo.setPhone(phoneNumber);
        // The module value is fixed at 1 for every request this class sends.
        requestInfo.setModule(1);
        return requestInfo;
    }

    /**
     * Only two fields are sent, the version and the JSON para; no token field is added here,
     * unlike the other services in this package.
     */
    public RequestParams getSmscheckRequestParams(){
        RequestParams params = new RequestParams();
        params.put(activity.getString(R.string.app_request_reqvsn), activity.getString(R.string.mainactivity_reqvsn));
        params.put(activity.getString(R.string.app_request_para), new Gson()
                .toJson(new HncatvRequest(getSmscheckParams())));
        return params;
    }

    /** 获取验证码 http 回调 */
    private class SmscheckAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

        public SmscheckAsyncHttpResponseHandler() {
            // The anonymous TypeToken subclass keeps the full generic type, which is handed to the
            // base handler; the cast in onSuccess depends on it matching.
            super(new TypeToken<HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo>>() {
            }.getType());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            try {
                @SuppressWarnings("unchecked")
                HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo> rx = (HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo>) response;
                // trim() lets a padded code such as " 10000801 " still match the success case; a
                // null response or a null code throws here and is caught below, which ends in the
                // failure toast.
                String repCode = rx.getCode().trim();
                switch (repCode) {
                    case "10000801":
                        Log.d(TAG, "onSuccess: 获取短信验证码成功");
                        HncatvApplicationUtils.showToastShort(activity, "获取短信验证码成功.");
                        // Returning here is what stops the failure toast below from also showing
                        // after a success.
                        return;
                    case "40000801":
                        Log.d(TAG, "onSuccess: 消息参数错误");
                        // Parameter errors, failed sends and unknown codes all break out of the
                        // switch and reach the same failure toast after the try block.
                        break;
                    case "40000802":
                        Log.d(TAG, "onSuccess: 获取短信验证码错误");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 除成功外的所有情况都提示失败
            Log.d(TAG, "onSuccess: 获取短信验证码失败");
            HncatvApplicationUtils.showToastShort(activity, "获取短信验证码失败.");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            Log.d(TAG, "onFailure: 获取短信验证码失败");
            // Transport failures go through HncatvApplicationUtils.onFailure with the same text,
            // instead of the direct toast used in onSuccess.
            HncatvApplicationUtils.onFailure(throwable, activity, "获取短信验证码失败.");
        }
    }
}
