/*
 * Holds the values for a smart card service password change: the old password, the new password
 * and its confirmation, the card number and the user id. Each is a string with a getter and
 * setter, and the channel is inherited from BaseHncatvRequestInfo.
 */
package com.poly.hncatv.app.beans;

/**
 * 修改智能卡服务密码
 *
 * 请求类参数列表（MyRequestInfo):
 *
 *              名称　　　　　　　　　　　类型　　　　　长度　　　　　　说明
 *
 *            Caoldpwd　　　　　　string　　　　　　　　　　          原来智能卡的密码
 *
 *             Canewpwd 　                      string　　　　　　　　　　          新的智能卡的密码
 *
 *            Confirm newpwd　          string　　　　　　　　　　          确认智能卡的新密码
 *
 *             cacard　　　　　　　　　　　　　  string 　　　　　　　　　　        智能卡号
 *
 *           userid 　　　　　　　　　　　　　　　	　string　　　　　　　　　　          用户id
 */
public class ModifyStartCardPwdRequestInfo extends BaseHncatvRequestInfo{
    private String caoldpwd;
    private String canewpwd;
    private String cacard;
    private String userid;
    /**
     * Java name for the "Confirm newpwd" item. It is stored as given, and nothing in this class
     * compares it with canewpwd, so checking that the two match is left to the caller.
     */
    private String confirmNewpwd;

    public String getCaoldpwd() {
        return caoldpwd;
    }

    public void setCaoldpwd(String caoldpwd) {
        this.caoldpwd = caoldpwd;
    }

    public String getCanewpwd() {
        return canewpwd;
    }

    public void setCanewpwd(String canewpwd) {
        this.canewpwd = canewpwd;
    }

    public String getCacard() {
        return cacard;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getConfirmNewpwd() {
        return confirmNewpwd;
    }

    public void setConfirmNewpwd(String confirmNewpwd) {
        this.confirmNewpwd = confirmNewpwd;
    }
}
