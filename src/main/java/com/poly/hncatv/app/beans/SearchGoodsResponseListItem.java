/*
 * Read-only record of one product from a search: id, name, two pictures, description, index, SKU
 * and SKU description.
 */
package com.poly.hncatv.app.beans;

/**
 * 商品查询请求返回的商品列表项
 */
public class SearchGoodsResponseListItem {

    /**
     * Without setters, fields keep their default null unless filled by reflection, so callers
     * should check for null before using them.
     */
    private String goodsid;
    private String name;
    private String picture;
    private String bpicture;
    private String desc;
    private String index;
    private String sku;
    private String skudesc;


    public String getGoodsid() {
        return goodsid;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getBpicture() {
        return bpicture;
    }

    public String getDesc() {
        return desc;
    }

    public String getIndex() {
        return index;
    }

    public String getSku() {
        return sku;
    }

    public String getSkudesc() {
        return skudesc;
    }
}
