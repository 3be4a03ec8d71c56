/*
 * One goods category with its id, name and picture URL, all read-only once parsed from the reply.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 商品分类的一项
 */
public class GoodsClsResponseListItem implements Serializable {
    private String clsid;   // string 分类ID
    private String clsname; // string 分类名称
    private String picture; // string 分类图片地址

    public String getClsid() {
        return clsid;
    }

    public String getClsname() {
        return clsname;
    }

    public String getPicture() {
        return picture;
    }
}
