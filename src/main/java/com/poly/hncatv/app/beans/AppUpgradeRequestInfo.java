/*
 * Collects the OS type, device id, app version and screen size sent with an upgrade check, plus
 * the channel inherited from BaseHncatvRequestInfo. Only setters are declared, so nothing in this
 * class reads the values back.
 */
package com.poly.hncatv.app.beans;

public class AppUpgradeRequestInfo extends BaseHncatvRequestInfo {
    private String ostype; // 是 操作系统类型： Android
    private String did;    // 是 设备号，Android请用IMEI号
    private String appvsn; // 是 App版本号（eg. 1.2.3）
    /**
     * Width and height are stored separately as strings and are never checked to be numeric.
     */
    private String dkey;   // 是 设备分辨率宽度（像素） 如分辨率是1920*1080，dkey为1920
    private String dvalue; //  是 设备分辨率高度（像素） 如分辨率是1920*1080，dvalue为1080

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public void setDkey(String dkey) {
        this.dkey = dkey;
    }

    public void setDvalue(String dvalue) {
        this.dvalue = dvalue;
    }
}
