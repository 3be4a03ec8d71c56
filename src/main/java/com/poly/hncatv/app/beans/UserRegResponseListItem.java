package com.poly.hncatv.app.beans;

/**
 * 用户注册请求的返回参数
 */
public class UserRegResponseListItem {
}
