/*
 * Read-only record of one payment: card number, owning number, amount, method, time and product.
 * Without setters, fields stay null unless filled by reflection.
 */
package com.poly.hncatv.app.beans;

/**
 * 充值记录(缴费列表)请求返回记录集
 */
public class PaymentListResponseListItem {

    private String cacard; //智能卡号
    private String causer;//归属号码
    /**
     * The amount is a String, so summing or formatting it needs parsing that tolerates null or bad
     * text.
     */
    private String money; //交费金额
    private String type; // 交费方式
    private String time;// 交费时间
    private String product;// 交费产品


    public String getCauser() {
        return causer;
    }


    public String getCacard() {
        return cacard;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public String getProduct() {
        return product;
    }
}
