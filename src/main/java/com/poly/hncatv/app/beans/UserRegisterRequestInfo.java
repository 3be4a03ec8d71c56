/*
 * Registration request with the account id, an encrypted password and its confirmation, a
 * nickname, the phone and its SMS code, a security question and answer, and a device number. Every
 * field has a getter and a setter, and values are stored as given with no checks, so a mismatched
 * confirmation or an empty phone is not caught here.
 */
package com.poly.hncatv.app.beans;

/**
 * 用户注册请求参数
 */
public class UserRegisterRequestInfo extends BaseHncatvRequestInfo {
    private String userid;         // string 用户id
    private String userpwd;        // string 用户密码（已加密）
    private String confirmUserpwd; // string 确认密码（已加密）
    private String nickname;       // string 昵称
    private String phone;          // string 手机号码
    private String smscode;        // string 短信验证码
    private String question;       // string 密保问题
    private String answer;         // string 密保答案
    private String did;            // string 设备号

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getConfirmUserpwd() {
        return confirmUserpwd;
    }

    public void setConfirmUserpwd(String confirmUserpwd) {
        this.confirmUserpwd = confirmUserpwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
