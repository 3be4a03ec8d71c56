/*
 * Carries the parameters for a user-message request (app, user and common version strings, user
 * id, current time) together with client-side state about new messages. Only curTime, newCount and
 * the activity-started flag can be read back from this class.
 */
package com.poly.hncatv.app.beans;

/**
 * 用户消息请求参数
 */
public class UserMsgRequestInfo extends BaseHncatvRequestInfo {

    private String appvsn;
    private String userid;
    private String uservsn;
    private String comvsn;
    private String curTime;
    /**
     * newCount starts at 0 and userMsgActivityStarted at false by Java defaults; they change only
     * through their setters and hold state rather than request values.
     */
    private int newCount;
    private boolean userMsgActivityStarted;

    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUservsn(String uservsn) {
        this.uservsn = uservsn;
    }

    public void setComvsn(String comvsn) {
        this.comvsn = comvsn;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public String getCurTime() {
        return curTime;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public boolean isUserMsgActivityStarted() {
        return userMsgActivityStarted;
    }

    public void setUserMsgActivityStarted(boolean userMsgActivityStarted) {
        this.userMsgActivityStarted = userMsgActivityStarted;
    }

}
