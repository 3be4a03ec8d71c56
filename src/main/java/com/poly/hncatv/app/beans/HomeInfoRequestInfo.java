/*
 * Holds the OS type, user id, home info version, app version and area identifiers for a home
 * information request. Only setters are declared, so values are written here but never read back
 * by this class. The channel comes from the base class.
 */
package com.poly.hncatv.app.beans;

public class HomeInfoRequestInfo extends BaseHncatvRequestInfo{
    private String ostype;  //　string 操作系统类型：　Android
    private String userid;  // string	用户id，不能传空字符串
    private String infovsn; // string	首页信息版本
    private String appvsn; //   string	应用程序版本号
    private String areaid;  // 	string	城市区域id或区域对象id
    private String subareaid; // string	城市子区域id
    /**
     * areacode and bosscode carry no field notes and, like the other fields, can be set but not
     * read here.
     */
    private String areacode;
    private String bosscode;

    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setSubareaid(String subareaid) {
        this.subareaid = subareaid;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public void setBosscode(String bosscode) {
        this.bosscode = bosscode;
    }
}
