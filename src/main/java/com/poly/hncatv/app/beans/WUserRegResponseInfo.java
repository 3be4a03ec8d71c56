package com.poly.hncatv.app.beans;

/**
 * 用户信息返回的基础数据（用户信息都在列表中）
 */
public class WUserRegResponseInfo {
}
