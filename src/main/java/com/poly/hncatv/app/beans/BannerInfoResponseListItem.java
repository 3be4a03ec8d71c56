/*
 * Holds one banner image URL from a reply; it cannot be changed after parsing.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 栏目图片的一项
 */
public class BannerInfoResponseListItem implements Serializable {
    private String url; // string 图片地址

    public String getUrl() {
        return url;
    }
}
