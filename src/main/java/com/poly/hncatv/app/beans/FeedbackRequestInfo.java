/*
 * Feedback request holding the user, the module, a title, the content and one contact value with
 * its type. Only content and contact have getters, so these two fields can be checked before
 * sending; the others are write-only here.
 */
package com.poly.hncatv.app.beans;

/**
 * 意见反馈请求参数
 */
public class FeedbackRequestInfo extends BaseHncatvRequestInfo {
    private String userid;  // string 用户id
    private String module;  // string 反馈模块
    private String title;   // string 标题
    private String content; // string 反馈内容
    /**
     * Nothing here ties this type to the contact value below; both are stored exactly as set.
     */
    private String contype; // string 联系方式类型
    private String contact; // string 联系方式（手机号码或邮箱）

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContype(String contype) {
        this.contype = contype;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
