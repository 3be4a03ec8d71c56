/*
 * Serializable, read-only record of one user message: owning number and card, message id, text,
 * URL, tag, type, version, index, title and time.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 用户消息返回结果列表项
 */
public class UserMsgResponseListItem implements Serializable  {

    /**
     * Without setters, fields stay null unless filled by reflection; getters return them
     * unchanged, so callers check for null.
     */
    private String causer;
    private String cacard;
    private String messageid;
    private String msg;
    private String url;
    private String tag;
    private String type;
    private String vsn;
    private String index;
    private String title;
    private String time;



    public String getCauser() {
        return causer;
    }

    public String getCacard() {
        return cacard;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public String getVsn() {
        return vsn;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getMessageid() {
        return messageid;
    }
}
