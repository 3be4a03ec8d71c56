/*
 * Response summary for the ordered-product list, exposing only the reported size as text.
 */
package com.poly.hncatv.app.beans;

/**
 * 已订购商品列表返回数据
 */
public class OrderListResponseInfo {

    private String size;

    /**
     * Size arrives as a String, so callers must parse it and cope with null or non-numeric values.
     */
    public String getSize() {
        return size;
    }
}
