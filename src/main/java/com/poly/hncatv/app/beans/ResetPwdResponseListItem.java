package com.poly.hncatv.app.beans;

/**
 * 重置密码返回的列表项
 */
public class ResetPwdResponseListItem {
}
