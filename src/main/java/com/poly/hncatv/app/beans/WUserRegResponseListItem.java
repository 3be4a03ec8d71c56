/*
 * Read-only record returned when verifying a smart-card binding: account name, phone and mobile
 * numbers, mail, address, postal and area codes, city, signer, start and end times, balance, id
 * type and number, type and product. It extends BaseHncatvRequestInfo, so it also inherits
 * everything that class declares.
 */
package com.poly.hncatv.app.beans;

/**
 * 智能卡绑定验证返回参数
 */
public class WUserRegResponseListItem extends BaseHncatvRequestInfo {

    /**
     * No setters exist, so fields keep their default null unless set by reflection, and every
     * getter may return null.
     */
    private String causer;
    private String caname;
    private String uphone;
    private String umobile;
    private String mail;
    private String address;
    private String postal;
    private String areacode;
    private String city;
    private String signedby;
    /**
     * The start and end times are plain strings; comparing or formatting them needs parsing in the
     * caller.
     */
    private String stime;
    private String etime;
    /**
     * Balance is text as well, so any arithmetic on it needs a parse that handles null or
     * malformed values.
     */
    private String balance;
    private String idtype;
    private String type;
    private String product;
    private String idno;

    public String getMail() {
        return mail;
    }

    public String getSignedby() {
        return signedby;
    }

    public String getStime() {
        return stime;
    }

    public String getIdtype() {
        return idtype;
    }

    public String getPostal() {
        return postal;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getUmobile() {
        return umobile;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public String getProduct() {
        return product;
    }

    public String getBalance() {
        return balance;
    }

    public String getUphone() {
        return uphone;
    }

    public String getCaname() {
        return caname;
    }

    public String getAddress() {
        return address;
    }

    public String getEtime() {
        return etime;
    }

    public String getIdno() {
        return idno;
    }

    public String getCauser() {
        return causer;
    }

}
