/*
 * Response summary for the payment-record list, exposing only the reported size as text.
 */
package com.poly.hncatv.app.beans;

/**
 * 充值记录(缴费列表)请求返回数据
 */
public class PaymentListResponseInfo {
    private String size;

    public String getSize() {
        return size;
    }
}
