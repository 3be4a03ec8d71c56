/*
 * Request for one page of group applications. Page number and page size are strings, so the second
 * page of 20 items is sent as "2" and "20".
 */
package com.poly.hncatv.app.beans;

/**
 * 集团应用列表请求参数
 */
public class GroupAppRequestInfo extends BaseHncatvRequestInfo {
    private String userid;  // string 用户id
    private String ostype;  // string 操作系统类型：Android
    private String groupid; // string 应用分组id
    private String page;    // string 页码
    private String size;    // string 每页数量

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
