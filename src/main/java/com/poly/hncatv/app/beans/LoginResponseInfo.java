/*
 * Holds the nickname and login token from a login reply. Both can be replaced through setters
 * after parsing.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 用户登录返回的基础数据，随User保存
 */
public class LoginResponseInfo implements Serializable {
    private String nickname; // string 用户昵称
    private String token;    // string 登录令牌

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
