package com.poly.hncatv.app.beans;

/**
 * 短信校验返回的基础数据
 */
public class SmscheckResponseInfo {
}
