/*
 * Request parameters for the list of ordered products; only the user id is added to what
 * BaseHncatvRequestInfo carries.
 */
package com.poly.hncatv.app.beans;

/**
 * 已订购商品列表的请求参数
 */
public class OrderListRequestInfo extends BaseHncatvRequestInfo {

    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
