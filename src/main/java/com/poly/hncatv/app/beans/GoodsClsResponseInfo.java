package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 商品分类返回的基础数据（分类都在列表中）
 */
public class GoodsClsResponseInfo implements Serializable {
}
