/*
 * Wraps a single string, the info version the server returns, with a getter and a setter.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class BannerInfoResponseInfo implements Serializable {
    private String infovsn; // string 栏目信息版本号(infovsn)

    public String getInfovsn() {
        return infovsn;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }
}
