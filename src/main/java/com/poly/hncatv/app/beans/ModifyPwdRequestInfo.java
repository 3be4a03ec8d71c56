/*
 * Password-change request with the user id and three passwords, each stored already encrypted. All
 * three passwords can be read back, for example to compare the new password with its confirmation.
 */
package com.poly.hncatv.app.beans;

/**
 * 修改登录密码请求参数
 */
public class ModifyPwdRequestInfo extends BaseHncatvRequestInfo {
    private String userid;        // string 用户id
    private String oldpwd;        // string 旧密码（已加密）
    private String newpwd;        // string 新密码（已加密）
    private String confirmNewpwd; // string 确认新密码（已加密）

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOldpwd() {
        return oldpwd;
    }

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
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
}
