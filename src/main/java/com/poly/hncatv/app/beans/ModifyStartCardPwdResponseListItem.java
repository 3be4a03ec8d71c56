package com.poly.hncatv.app.beans;

/**
 * 修改开机密码返回的列表项
 */
public class ModifyStartCardPwdResponseListItem {
}
