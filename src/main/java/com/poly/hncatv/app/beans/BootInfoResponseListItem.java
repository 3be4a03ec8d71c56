/*
 * Holds one boot-screen image URL. Unlike the banner item it has a setter, so code can build or
 * change one.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 开机画面图片的一项
 */
public class BootInfoResponseListItem implements Serializable {
    private String url; // string 图片地址

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
