/*
 * Holds the user, smart card, area, sub-area and goods category ids for a category request. Each
 * is a string with a setter and getter, and the channel is inherited.
 */
package com.poly.hncatv.app.beans;

public class GoodsClsRequestInfo extends BaseHncatvRequestInfo {
    private String userid;   // string 用户id（长度20以内）
    private String cacard;     //  string 智能卡号
    private String areaid;      // string 城市区域id或区域对象id （子区域areaid传递subareaid）
    private String subareaid;   //  string 城市子区域id
    private String clsid;       // string 商品分类ID

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }

    /**
     * The field note says a sub-area request passes the subareaid value in areaid. This setter
     * does not copy it over, so the caller must.
     */
    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setSubareaid(String subareaid) {
        this.subareaid = subareaid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public String getUserid() {
        return userid;
    }

    public String getCacard() {
        return cacard;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getSubareaid() {
        return subareaid;
    }

    public String getClsid() {
        return clsid;
    }
}
