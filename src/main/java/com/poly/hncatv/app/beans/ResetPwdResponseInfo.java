package com.poly.hncatv.app.beans;

/**
 * 重置密码返回的基础数据
 */
public class ResetPwdResponseInfo {
}
