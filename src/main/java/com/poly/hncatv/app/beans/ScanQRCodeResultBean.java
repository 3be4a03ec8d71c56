/*
 * Serializable pair of strings read from a scanned QR code: a product offering code and a boss
 * code. Both have plain getters and setters, which store values as given without validation.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class ScanQRCodeResultBean implements Serializable {

    private String productOfferingCode;
    private String bossCode;

    public String getProductOfferingCode() {
        return productOfferingCode;
    }

    public void setProductOfferingCode(String productOfferingCode) {
        this.productOfferingCode = productOfferingCode;
    }

    public String getBossCode() {
        return bossCode;
    }

    public void setBossCode(String bossCode) {
        this.bossCode = bossCode;
    }
}
