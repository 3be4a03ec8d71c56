/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves; it answers unpaid.
 * The pay request OrderGoodsActivity fills from the pay page.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
