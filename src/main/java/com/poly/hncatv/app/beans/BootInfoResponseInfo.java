/*
 * Holds the info version and the column count returned at startup. The count is a string here,
 * unlike the int size in HomeInfoResponseInfo, so it needs parsing before any arithmetic.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class BootInfoResponseInfo implements Serializable {
    private String infovsn; // string 栏目信息版本
    private String size;    // string 栏目总数量

    public String getInfovsn() {
        return infovsn;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }

    public String getSize() {

        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
