/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves; it answers unpaid.
 * The result IWXAPI.handleIntent hands to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 paid; the stand-in only answers -2 (cancelled, not paid). */
    public int errCode;
    public String errStr;
}
