/*
 * Gathers the parameters of a column information request: OS type, user id, info version, app
 * version, page name and area identifiers. Each field is a plain string with a getter and setter
 * pair. The channel value comes from BaseHncatvRequestInfo.
 */
package com.poly.hncatv.app.beans;

public class BannerInfoRequestInfo extends BaseHncatvRequestInfo {
    private String ostype;  //　string 操作系统类型：　Android
    private String userid;  // string 用户id，不能传空字符串
    private String infovsn; // string 栏目信息版本(infovsn)
    private String appvsn;  // string 应用程序版本号
    private String page;     // string 栏目名(page)
    private String areaid;   // string 城市区域id或区域对象id
    private String subareaid; // 城市子区域id
    /**
     * areacode and bosscode sit beside areaid and subareaid, and no setter checks that the area
     * fields agree with each other.
     */
    private String areacode;
    private String bosscode;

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

    public String getUserid() {
        return userid;
    }

    /**
     * Stores the value as given. The rule that userid must not be an empty string is not enforced
     * here, so callers must check it before sending.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getInfovsn() {
        return infovsn;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getSubareaid() {
        return subareaid;
    }

    public void setSubareaid(String subareaid) {
        this.subareaid = subareaid;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getBosscode() {
        return bosscode;
    }

    public void setBosscode(String bosscode) {
        this.bosscode = bosscode;
    }
}
