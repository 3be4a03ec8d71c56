/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves; it answers unpaid.
 * The base of the requests IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
