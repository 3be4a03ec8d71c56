/*
 * Read-only view of one goods item returned by a detail request: ids and code, name, two picture
 * addresses, type, description, flag, sku data, price, discount and activity text, caitem and
 * content. Only getters are declared, so each returns null unless the field has been filled.
 */
package com.poly.hncatv.app.beans;

public class GoodsDetailResponseInfo {
    /**
     * goodsid and goodscode are separate strings, and nothing in this class relates one to the
     * other.
     */
    private  String goodsid;       //	string 商品ID
    private  String goodscode;     //	string	商品代码
    private  String areaid;        //	 string	区域标识
    private  String name;          //	string 商品名称
    private  String picture;       //	 string	商品小图片地址
    private  String bpicture;      //	 string	商品大图片地址
    private  String type;          //	 string	商品类别
    private  String desc;          //	 string	商品描述
    private  String index;         //	 string 商品标志
    private  String sku;           //	 string	商品sku
    /**
     * The price is a string with no format fixed here, so callers must parse it before any
     * calculation.
     */
    private  String price;         //	 string	商品当前价格
    private  String skudesc;       //	 string	商品sku描述
    private  String state;         //	string 商品打折信息
    private  String activity;      //	string 商品活动信息
    private  String caitem;        //	string 副台TVID
    private  String goodscontent;

    public String getGoodsid() {
        return goodsid;
    }

    public String getGoodscode() {
        return goodscode;
    }

    public String getAreaid() {
        return areaid;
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

    public String getType() {
        return type;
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

    public String getActivity() {
        return activity;
    }

    public String getCaitem() {
        return caitem;
    }

    public String getGoodscontent() {
        return goodscontent;
    }
}
