/*
 * Registration reply that carries only the new login token.
 */
package com.poly.hncatv.app.beans;

/**
 * 用户注册返回的基础数据
 */
public class UserRegResponseInfo {
    private String token; // string 登录令牌

    public String getToken() {
        return token;
    }
}
