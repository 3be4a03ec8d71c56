/*
 * Read-only holder for a result code. Compare getBackcode with "0" as a string, not as a number.
 */
package com.poly.hncatv.app.beans;

public class FeedbackResponseInfo {
    private String backcode;  //String 错误编码，成功：0

    public String getBackcode() {
        return backcode;
    }
}
