/*
 * Holds the user, card, area, sub-area, paging, page size and category values for a goods list
 * request. Only setters are declared, and the channel is inherited.
 */
package com.poly.hncatv.app.beans;

public class GoodsListRequestInfo extends BaseHncatvRequestInfo {
    private String userid;  // string 用户id(有长度限制）
    private String cacard;  // string 智能卡号
    private String areaid;   // string 城市区域id或者区域对象id （子区域areaid传递subareaid）
    private String subareaid;   //string	城市子区域id
    private String page;        // string 分页页码或消息id(从某条消息之后获取)
    private String size;        // string 本页获取商品数量
    private String clsid;       // string 商品分类ID

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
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

    /**
     * Holds either a page number or a message id to read after, in one string. The setter does not
     * tell the two apart.
     */
    public void setPage(String page) {
        this.page = page;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
