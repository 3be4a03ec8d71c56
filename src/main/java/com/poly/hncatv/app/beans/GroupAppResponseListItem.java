/*
 * One application entry in a group reply: id, name, two icons, description, version and its
 * display label, download label and address, checksum and size. Only getters are declared, so each
 * returns null until the field is filled.
 */
package com.poly.hncatv.app.beans;

public class GroupAppResponseListItem {
    private String appid;    // string 应用程序ID
    private String appname;  // 	string 应用程序名称
    private String picture;  //	string 应用程序图标
    private String bpicture; // string 应用程序大图标
    private String appdesc;  //	string 应用程序描述
    private String appvsn;   //	string 应用程序版本号
    private String showvsn;  //	string 应用程序版本显示名称
    private String downdesc; //	string 应用程序下载标记名称
    private String appurl;   // string 应用程序下载地址
    /**
     * md5 and appsize are both strings, so a caller checking a download compares the digest as
     * text and parses the size itself.
     */
    private String md5;      // string 应用程序MD5校验值
    private String appsize;  //       string 应用程序大小（kb）

    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getPicture() {
        return picture;
    }

    public String getBpicture() {
        return bpicture;
    }

    public String getAppdesc() {
        return appdesc;
    }

    public String getAppvsn() {
        return appvsn;
    }

    public String getShowvsn() {
        return showvsn;
    }

    public String getDowndesc() {
        return downdesc;
    }

    public String getAppurl() {
        return appurl;
    }

    public String getMd5() {
        return md5;
    }

    public String getAppsize() {
        return appsize;
    }
}
