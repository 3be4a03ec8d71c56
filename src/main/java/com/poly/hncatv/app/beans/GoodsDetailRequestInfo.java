/*
 * Holds the user, smart card, area, sub-area and goods ids for a goods detail request, plus a page
 * tag. Each is a string with a setter and getter, and the channel is inherited from
 * BaseHncatvRequestInfo.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class GoodsDetailRequestInfo extends BaseHncatvRequestInfo implements Serializable {
    private String userid;  // string 用户id(有长度限制）
    private String cacard;  // string 智能卡号
    private String areaid;  // string　 城市区域id或区域对象id
    private String subareaid;  // 城市子区域id
    private String goodsid;  // 商品ID
    private String pagetag;  // 页面标签（1：确认页面，2：预览页面）

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setSubareaid(String subareaid) {
        this.subareaid = subareaid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    /**
     * Accepted as a free string, so values other than "1" or "2" are stored without complaint.
     */
    public void setPagetag(String pagetag) {
        this.pagetag = pagetag;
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

    public String getGoodsid() {
        return goodsid;
    }

    public String getPagetag() {
        return pagetag;
    }
}
