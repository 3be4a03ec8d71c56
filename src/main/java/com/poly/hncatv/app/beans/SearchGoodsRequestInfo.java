/*
 * Collects the parameters for a product search: user id, card number, search key, area and
 * sub-area ids, and a page number and page size. Everything is held as text and is set-only here,
 * on top of what BaseHncatvRequestInfo carries.
 */
package com.poly.hncatv.app.beans;

/**
 * 商品查询请求参数信息
 */
public class SearchGoodsRequestInfo extends BaseHncatvRequestInfo {

    private String userid;
    private String cacard;
    private String skey;
    private String areaid;
    private String subareaid;
    /**
     * Page and size are Strings, so a caller converts numbers to text itself, for example page 2
     * with size 20 becomes "2" and "20".
     */
    private String page;
    private String size;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSkey(String skey) {
        this.skey = skey;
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

    public void setPage(String page) {
        this.page = page;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
