/*
 * Request carrying only a user id, which can be set but not read here.
 */
package com.poly.hncatv.app.beans;

public class CaListRequestInfo extends BaseHncatvRequestInfo {
    private String userid;  // string 用户id(有长度限制）

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
