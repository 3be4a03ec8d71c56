/*
 * Serializable bundle of one user's session data: the login request, the login response, the
 * smart-card list and the user-info list. Each setter stores the given reference directly without
 * copying, so later changes to a passed list show through the getter.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息
 */
public class User implements Serializable {

    /**
     * Java serialization of a User succeeds only if every held object and every list element is
     * itself serializable; a non-serializable member makes writeObject throw
     * NotSerializableException.
     */
    private LoginRequestInfo loginRequestInfo;
    private LoginResponseInfo loginResponseInfo;
    /**
     * Lists may be null until their setters are called, so readers should check before iterating.
     */
    private ArrayList<CaListResponseListItem> cacardList;

    private ArrayList<UserInfoResponseListItem> userInfoList;

    public LoginRequestInfo getLoginRequestInfo() {
        return loginRequestInfo;
    }

    public void setLoginRequestInfo(LoginRequestInfo loginRequestInfo) {
        this.loginRequestInfo = loginRequestInfo;
    }

    public LoginResponseInfo getLoginResponseInfo() {
        return loginResponseInfo;
    }

    public void setLoginResponseInfo(LoginResponseInfo loginResponseInfo) {
        this.loginResponseInfo = loginResponseInfo;
    }

    public ArrayList<CaListResponseListItem> getCacardList() {
        return cacardList;
    }

    public void setCacardList(ArrayList<CaListResponseListItem> cacardList) {
        this.cacardList = cacardList;
    }

    public ArrayList<UserInfoResponseListItem> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(ArrayList<UserInfoResponseListItem> userInfoList) {
        this.userInfoList = userInfoList;
    }
}
