/*
 * Holds the home info version and an int size. The size defaults to 0 when never set, unlike the
 * string counts in the other reply beans.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class HomeInfoResponseInfo implements Serializable{
    private String infovsn;//首页信息版
    private int size;

    public String getInfovsn() {
        return infovsn;
    }

    public void setInfovsn(String infovsn) {
        this.infovsn = infovsn;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
