/*
 * Holds the app version, OS type, device id and info version for a startup information request.
 * Each is a string with a getter and setter, and the channel comes from the base class.
 */
package com.poly.hncatv.app.beans;

public class BootInfoRequestInfo extends BaseHncatvRequestInfo {
    private String appvsn;  // string 应用程序版本号
    private String ostype;  // string 操作系统类型：　Android
    /**
     * setDid does not check the 32 character limit, so a longer device id passes through
     * unchanged.
     */
    private String did;     //设备号（长度32以内）
    private String infovsn; // string 栏目信息版本(infovsn)

    public String getAppvsn() {
        return appvsn;
    }

    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getInfovsn() {
        return infovsn;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }
}
