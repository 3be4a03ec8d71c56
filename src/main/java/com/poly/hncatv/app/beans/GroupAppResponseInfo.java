/*
 * Holds only a total count as a string, returned by getSize.
 */
package com.poly.hncatv.app.beans;

public class GroupAppResponseInfo {
    private String size;  // string 栏目信息总数量

    public String getSize() {
        return size;
    }
}
