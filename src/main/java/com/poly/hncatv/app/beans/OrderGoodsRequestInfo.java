/*
 * Holds the parameters for ordering a product: a user id, goods id, card number, order id and
 * confirmation flag, each set as text. The class adds setters only, plus a fixed pay value, to
 * what it inherits from BaseHncatvRequestInfo.
 */
package com.poly.hncatv.app.beans;

/**
 * 订购商品请求参数信息
 */
public class OrderGoodsRequestInfo extends BaseHncatvRequestInfo {

    private String userid;
    private String goodsid;
    private String cacard;
    private String orderid;
    private String confirmed;

    /**
     * There is no setter for pay, so every instance carries "2" unless it is changed by
     * reflection.
     */
    private String pay = "2";

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }
}
