/*
 * Holds the state a goods-detail screen works with: image display options plus the request and
 * response objects for one item. Each is a plain field with a getter and setter that does no
 * checking. Unset fields read as null, so they must be set before they are used.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.GoodsDetailResponseInfo;

public class BaseCommodityDetailActivity extends Activity {
	private DisplayImageOptions options;
	/**
	 * Request and response are stored independently, and nothing here keeps them matched to the
	 * same item.
	 */
	private GoodsDetailRequestInfo goodsDetailRequestInfo;
	private GoodsDetailResponseInfo goodsDetailResponseInfo;

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public GoodsDetailRequestInfo getGoodsDetailRequestInfo() {
		return goodsDetailRequestInfo;
	}

	public void setGoodsDetailRequestInfo(
			GoodsDetailRequestInfo goodsDetailRequestInfo) {
		this.goodsDetailRequestInfo = goodsDetailRequestInfo;
	}

	public GoodsDetailResponseInfo getGoodsDetailResponseInfo() {
		return goodsDetailResponseInfo;
	}

	public void setGoodsDetailResponseInfo(
			GoodsDetailResponseInfo goodsDetailResponseInfo) {
		this.goodsDetailResponseInfo = goodsDetailResponseInfo;
	}

	
}
