/*
 * Holds only a total count as a string, readable through getSize.
 */
package com.poly.hncatv.app.beans;

public class CaListResponseInfo {
    private String size;  //	string 栏目信息总数量

    public String getSize() {
        return size;
    }
}
