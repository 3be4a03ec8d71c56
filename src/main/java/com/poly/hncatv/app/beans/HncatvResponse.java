/*
 * Envelope shared by every reply: a code string plus a data part typed by its list item and info
 * classes, both read-only.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * Every reply: {"code":"...","data":{"info":{...},"list":[...]}}.
 */
public class HncatvResponse<LIST, INFO> implements Serializable {
    private String code;
    private HncatvResponseData<LIST, INFO> data;

    public String getCode() {
        return code;
    }

    public HncatvResponseData<LIST, INFO> getData() {
        return data;
    }
}
