package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * One entry in a goods list reply, with id, name, small and large pictures, description, flag and
 * sku fields. It is serializable, so a HncatvResponseData holding these entries in its ArrayList
 * can be serialized as a whole.
 */
public class GoodsListResponseListItem implements Serializable {
    private String goodsid;    //   string	商品ID
    private String  name;         // string	商品名称
    private String picture;      //  string 商品小图片地址
    private String bpicture;   //  string	商品大图片地址
    /**
     * Named goodsdesc here, while GoodsDetailResponseInfo names its description desc, so mapping
     * code must use the right name for each class.
     */
    private String goodsdesc;  //  string	商品描述
    private String index;      //  string 商品标志
    private String sku;        //  string 商品sku
    private String skudesc;    //  string	商品sku描述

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

    public String getGoodsdesc() {
        return goodsdesc;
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
