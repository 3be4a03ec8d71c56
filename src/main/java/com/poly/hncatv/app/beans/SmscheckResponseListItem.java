package com.poly.hncatv.app.beans;

/**
 * 短信校验返回的列表项
 */
public class SmscheckResponseListItem {
}
