/*
 * Carries the reply to an upgrade check: name, version and its display label, download address,
 * message, background picture, checksum and size. Only getters are declared, so no method here
 * changes a field, and each getter returns null until the field is filled.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class AppUpgradeResponseInfo implements Serializable {
    private String appname;  // String APP名称
    private String appvsn;   // String APP版本号
    private String showvsn;  // String APP版本显示名称
    private String url;      // String APP升级包下载地址
    private String msg;      // String APP更新提示文字描述
    private String pic;      // String 背景图片地址
    private String md5;      // String 升级包MD5值，请使用全大写
    /**
     * Kept as a string, so callers must parse it before comparing or adding sizes.
     */
    private String appsize; // String APP大小 单位：KB

    public String getAppname() {
        return appname;
    }

    public String getAppvsn() {
        return appvsn;
    }

    public String getShowvsn() {
        return showvsn;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getPic() {
        return pic;
    }

    public String getMd5() {
        return md5;
    }

    public String getAppsize() {
        return appsize;
    }
}
