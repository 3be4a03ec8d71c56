/*
 * Request parameters for the user-info query; only the user id is added to what
 * BaseHncatvRequestInfo carries.
 */
package com.poly.hncatv.app.beans;

/**
 * 用户信息反馈请求参数
 */
public class UserInfoRequestInfo extends BaseHncatvRequestInfo {

    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
