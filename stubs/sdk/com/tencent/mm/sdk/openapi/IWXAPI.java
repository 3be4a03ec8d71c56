/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves; it answers unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Answers at once by starting the app's wxapi.WXPayEntryActivity with an unpaid result. */
    boolean sendReq(BaseReq req);

    /** Hands the result an intent carries to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
