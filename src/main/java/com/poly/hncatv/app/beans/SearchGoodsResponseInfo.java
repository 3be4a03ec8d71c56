/*
 * Response summary for a product search, exposing only the reported size as text.
 */
package com.poly.hncatv.app.beans;

/**
 * 商品查询请求返回的基础数据
 */
public class SearchGoodsResponseInfo {

    private String size;

    public String getSize() {
        return size;
    }
}
