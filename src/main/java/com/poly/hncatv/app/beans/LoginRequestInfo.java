/*
 * Holds the app version, OS type, device id, user id and password for a login request. Each is a
 * string with a setter and getter, next to the inherited channel.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class LoginRequestInfo extends BaseHncatvRequestInfo implements Serializable {
    private String appvsn; // string 应用程序版本号
    private String ostype; // string 操作系统类型：　Android
    private String did;    // string 设备号（长度32以内）
    private String userid;  // string 用户id（长度20以内）
    private String userpwd; // string 用户密码（已加密）

    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Expects a password that is already encrypted, such as the MD5 digest returned by
     * Anonymous.getUserpwd. The setter does no hashing of its own.
     */
    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getAppvsn() {
        return appvsn;
    }

    public String getOstype() {
        return ostype;
    }

    public String getDid() {
        return did;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserpwd() {
        return userpwd;
    }
}
