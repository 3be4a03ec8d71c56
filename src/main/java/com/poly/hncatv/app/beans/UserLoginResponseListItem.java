package com.poly.hncatv.app.beans;

/**
 * 用户登录请求的返回参数
 */
public class UserLoginResponseListItem {
}
