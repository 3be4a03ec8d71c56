/*
 * Reset request with the user id, a new password and its confirmation, and two pairs of recovery
 * fields. Every field has a getter and a setter. Nothing here checks which pair is filled or
 * whether the two passwords agree, and values are stored exactly as given, null included.
 */
package com.poly.hncatv.app.beans;

/**
 * 重置密码请求参数：手机号与短信验证码，或密保问题与答案
 */
public class ResetPwdRequestInfo extends BaseHncatvRequestInfo {
    private String userid;        // string 用户id
    private String newpwd;        // string 新密码（已加密）
    private String confirmNewpwd; // string 确认新密码（已加密）
    private String phone;         // string 手机号码
    private String smscode;       // string 短信验证码
    private String question;      // string 密保问题
    private String answer;        // string 密保答案

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }

    public String getConfirmNewpwd() {
        return confirmNewpwd;
    }

    public void setConfirmNewpwd(String confirmNewpwd) {
        this.confirmNewpwd = confirmNewpwd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
