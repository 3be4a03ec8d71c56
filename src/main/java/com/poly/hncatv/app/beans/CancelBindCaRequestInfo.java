/*
 * Request naming the user and the smart card to unbind. Only the card number can be read back
 * after it is set.
 */
package com.poly.hncatv.app.beans;

/**
 * 解除绑定智能卡请求参数
 */
public class CancelBindCaRequestInfo extends BaseHncatvRequestInfo {
    private String userid; // string 用户id
    private String cacard; // string 智能卡号

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCacard() {
        return cacard;
    }

    public void setCacard(String cacard) {
        this.cacard = cacard;
    }
}
