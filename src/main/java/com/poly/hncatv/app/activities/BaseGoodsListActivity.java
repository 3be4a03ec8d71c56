/*
 * Holds the state for a goods list screen and extracts the item list from the stored server
 * response. The options, category, CA card and response fields are set through setters.
 * getClassificationCommodityList reads the list out of the response field.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
import com.poly.hncatv.app.beans.GoodsListResponseInfo;
import com.poly.hncatv.app.beans.GoodsListResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;

import java.util.ArrayList;

public class BaseGoodsListActivity extends Activity {
	private DisplayImageOptions options;
	private GoodsClsResponseListItem goodscls;
	private CaListResponseListItem caListItem;
	/**
	 * Wrapped response whose data part carries the goods list; null until setGoodslistObject is
	 * called.
	 */
	private HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> goodslistObject;

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public CaListResponseListItem getCaListItem() {
		return caListItem;
	}

	public void setCaListItem(CaListResponseListItem caListItem) {
		this.caListItem = caListItem;
	}

	public GoodsClsResponseListItem getGoodscls() {
		return goodscls;
	}

	public void setGoodscls(GoodsClsResponseListItem goodscls) {
		this.goodscls = goodscls;
	}

	public HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> getGoodslistObject() {
		return goodslistObject;
	}

	public void setGoodslistObject(
			HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo> goodslistObject) {
		this.goodslistObject = goodslistObject;
	}

	// 从
	// HncatvResponse<GoodsListResponseListItem, GoodsListResponseInfo>解析出商品列表
	public ArrayList<GoodsListResponseListItem> getClassificationCommodityList() {
		ArrayList<GoodsListResponseListItem> result = null;
		// A missing response or a null data part throws inside the try, so the method returns null
		// rather than failing. Callers must therefore check for null.
		try {
			result = getGoodslistObject().getData().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the response's own list without copying it, so changes made by callers show up
		// in the stored response.
		return result;
	}

}
