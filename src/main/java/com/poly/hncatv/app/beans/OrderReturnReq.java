/*
 * Serializable holder for a request envelope: client type and code, service code, version, client
 * password, request id, data signature and the request body, each as a String with a getter and
 * setter. The setters store references as given, with no checks or copies.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 请求参数
 */
public class OrderReturnReq implements Serializable {

    private String clienttype;
    private String servicecode;
    private String clientcode;
    private String version;
    private String clientpwd;
    private String requestid;
    /**
     * dataSign and requestContent are independent fields here; this class never computes or checks
     * one from the other, so whoever fills them must keep them consistent.
     */
    private String dataSign;
    private String requestContent;

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public String getServicecode() {
        return servicecode;
    }

    public void setServicecode(String servicecode) {
        this.servicecode = servicecode;
    }

    public String getClientcode() {
        return clientcode;
    }

    public void setClientcode(String clientcode) {
        this.clientcode = clientcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClientpwd() {
        return clientpwd;
    }

    public void setClientpwd(String clientpwd) {
        this.clientpwd = clientpwd;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public String getDataSign() {
        return dataSign;
    }

    public void setDataSign(String dataSign) {
        this.dataSign = dataSign;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }
}
