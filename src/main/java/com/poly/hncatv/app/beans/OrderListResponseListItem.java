/*
 * Read-only record of one ordered product: card and account details, product text, pictures, SKU,
 * price, state, end time and content flags. There are no setters or constructors, so fields keep
 * their default null unless filled from outside the class by reflection, and each getter returns
 * its field unchanged.
 */
package com.poly.hncatv.app.beans;

/**
 * 已订购商品
 */
public class OrderListResponseListItem {

    private String cacard;
    private String causer;
    private String caname;
    private String goodsid;
    private String name;
    private String picture;
    private String bpicture;
    private String desc;
    /**
     * Values that look numeric, such as index and price, are kept as Strings; callers parse them
     * and must allow for null or malformed text.
     */
    private String index;
    private String sku;
    private String price;
    private String skudesc;
    private String state;// 状态
    private String endtime; // 结束时间
    private String caitem;
    private String content;
    /**
     * Flags such as hasvod are also plain strings, not booleans, so a caller compares the text
     * itself.
     */
    private String hasvod;

    public String getCacard() {
        return cacard;
    }

    public String getCauser() {
        return causer;
    }

    public String getCaname() {
        return caname;
    }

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

    public String getPrice() {
        return price;
    }

    public String getSkudesc() {
        return skudesc;
    }

    public String getState() {
        return state;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getCaitem() {
        return caitem;
    }


    public String getContent() {
        return content;
    }

    public String getHasvod() {
        return hasvod;
    }
}
