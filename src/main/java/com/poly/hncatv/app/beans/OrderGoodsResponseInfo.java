package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 订购商品返回的基础数据
 */
public class OrderGoodsResponseInfo implements Serializable {
    private String isorder;     // string "1" 已订购过该商品，需要用户确认
    private String url;         // string 支付页面地址
    /**
     * JSON text of an OrderReturnReq, parsed by OrderGoodsActivity.
     */
    private String returnReq;
    private String redirectUrl; // string 支付完成后的跳转地址

    public String getIsorder() {
        return isorder;
    }

    public String getUrl() {
        return url;
    }

    public String getReturnReq() {
        return returnReq;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
