package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 智能卡列表的一项（绑定智能卡的返回信息BindCaResponseInfo与此相同）
 */
public class CaListResponseListItem implements Serializable {
    private String cacard;   // string 智能卡号
    private String causer;   // string 智能卡用户(户号)
    private String name;     // string 持卡人姓名
    private String areacode; // string 区域编码
    private String areaname; // string 区域名称
    private String bosscode; // string BOSS编码
    private String bossname; // string BOSS名称
    /**
     * The reply's "default" key, renamed to pdefault before parsing: "1" default card, "2" not.
     */
    private String pdefault;
    private String money;    // string 余额

    public String getCacard() {
        return cacard;
    }

    public String getCauser() {
        return causer;
    }

    public String getName() {
        return name;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    public String getBosscode() {
        return bosscode;
    }

    public String getBossname() {
        return bossname;
    }

    public String getPdefault() {
        return pdefault;
    }

    public void setPdefault(String pdefault) {
        this.pdefault = pdefault;
    }

    public String getMoney() {
        return money;
    }
}
