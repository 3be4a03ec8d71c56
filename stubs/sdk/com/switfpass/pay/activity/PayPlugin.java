/*
 * Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves; it answers unpaid.
 * A WeChat in-app payment is handed on to WeChat (here the WeChat SDK stand-in), whose not paid result
 * reaches the app's wxapi.WXPayEntryActivity.
 */
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayPlugin {

    private PayPlugin() {
    }

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        PayReq req = new PayReq();
        req.appId = msg.getAppId();
        req.prepayId = msg.getTokenId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, msg.getAppId());
        api.registerApp(msg.getAppId());
        api.sendReq(req);
    }
}
