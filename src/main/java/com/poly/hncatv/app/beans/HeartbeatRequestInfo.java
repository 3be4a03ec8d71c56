/*
 * Heartbeat request with a settable user id beside the inherited channel.
 */
package com.poly.hncatv.app.beans;

public class HeartbeatRequestInfo extends BaseHncatvRequestInfo {
// 心跳仅仅需要userid
    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
