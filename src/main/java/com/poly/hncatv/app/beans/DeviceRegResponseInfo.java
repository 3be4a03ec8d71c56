/*
 * Holds the device id and number returned by registration, plus a reference to a request object.
 * That reference stays null until a caller attaches it through setRequestInfo.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class DeviceRegResponseInfo implements Serializable {
    private String did;
    private String number;
    private DeviceRegRequestInfo requestInfo;

    public String getDid() {
        return did;
    }

    public String getNumber() {
        return number;
    }

    public DeviceRegRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(DeviceRegRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }
}
