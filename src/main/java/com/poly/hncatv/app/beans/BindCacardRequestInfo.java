/*
 * Holds the user id, smart card number and card password for a card binding request. Each is a
 * string with a getter and setter, alongside the inherited channel.
 */
package com.poly.hncatv.app.beans;

public class BindCacardRequestInfo extends BaseHncatvRequestInfo{
    private String userid; // string 用户id（长度20以内）
    private String cacard; // string 智能卡号
    private String capwd;  // string 智能卡的密码

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCacard() {
        return cacard;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }

    public String getCapwd() {
        return capwd;
    }

    public void setCapwd(String capwd) {
        this.capwd = capwd;
    }
}
