package com.poly.hncatv.app.beans;

/**
 * 订购商品请求返回参数信息
 */
public class OrderGoodsResponseListItem {
}
