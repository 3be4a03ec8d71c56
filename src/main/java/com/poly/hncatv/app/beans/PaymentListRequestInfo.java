/*
 * Request parameters for the payment-record list; only the user id is added to what
 * BaseHncatvRequestInfo carries.
 */
package com.poly.hncatv.app.beans;

/**
 * 充值记录(缴费列表)请求参数
 */
public class PaymentListRequestInfo extends BaseHncatvRequestInfo {

    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
