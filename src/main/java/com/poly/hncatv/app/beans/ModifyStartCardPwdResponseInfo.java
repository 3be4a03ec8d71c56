package com.poly.hncatv.app.beans;

/**
 * 修改开机密码返回的基础数据
 */
public class ModifyStartCardPwdResponseInfo {
}
