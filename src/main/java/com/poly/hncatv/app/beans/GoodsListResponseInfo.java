/*
 * Holds the goods count for a list reply, as a string.
 */
package com.poly.hncatv.app.beans;

public class GoodsListResponseInfo {
    private String size;       //	string		商品数量

    public String getSize() {
        return size;
    }
}
