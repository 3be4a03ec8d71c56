/*
 * Response summary for user messages: common and user version strings plus the reported size, all
 * read-only text.
 */
package com.poly.hncatv.app.beans;

/**
 * 用户消息返回结果
 */
public class UserMsgResponseInfo {

    private String comvsn;
    private String uservsn;

    private String size;

    public String getUservsn() {
        return uservsn;
    }

    public String getComvsn() {
        return comvsn;
    }

    /**
     * Size is text, so callers parse it and handle null or non-numeric values.
     */
    public String getSize() {
        return size;
    }
}
