/*
 * Request for an SMS code: the phone number, a numeric purpose and the user id, all write-only
 * here.
 */
package com.poly.hncatv.app.beans;

/**
 * 获取短信验证码请求参数
 */
public class SMSVerificationCodeRequestInfo extends BaseHncatvRequestInfo {
    private String phone;  // string 手机号码
    /**
     * Unlike the other fields this is an int, so it stays 0 until setModule is called, and 0 is
     * neither of the listed purposes.
     */
    private int module;    // int 用途：1 用户注册，2 重置密码
    private String userid; // string 用户id

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
