/*
 * Stores the banner and goods-classification responses and several flags for a subclass. Its
 * readers walk data, list and info on each call and catch any exception from a missing piece.
 * Instead of throwing, they fall back to null, 0 or "0". Setters replace whole responses, so a
 * reader always reflects the most recently stored one.
 */
package com.poly.hncatv.app.fragments;

import android.app.Fragment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.BannerInfoResponseInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseListItem;
import com.poly.hncatv.app.beans.GoodsClsResponseInfo;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;

import java.util.ArrayList;

public class BaseCommodityFragment extends Fragment {

	private HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> bannerinfoObject;

	/**
	 * @return the bannerinfoObject
	 */
	public HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> getBannerinfoObject() {
		return bannerinfoObject;
	}

	/**
	 * @param bannerinfoObject
	 *            the bannerinfoObject to set
	 */
	public void setBannerinfoObject(
			HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> bannerinfoObject) {
		this.bannerinfoObject = bannerinfoObject;
	}

	private HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> commodityClassificationObject;

	/**
	 * @return the commodityClassificationObject
	 */
	public HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> getCommodityClassificationObject() {
		return commodityClassificationObject;
	}

	/**
	 * @param commodityClassificationObject
	 *            the commodityClassificationObject to set
	 */
	public void setCommodityClassificationObject(
			HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> commodityClassificationObject) {
		this.commodityClassificationObject = commodityClassificationObject;
	}

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.ic_small_default)
			.showImageOnFail(R.mipmap.ic_small_default).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();

	/**
	 * @return the options
	 */
	public DisplayImageOptions getOptions() {
		return options;
	}

	/**
	 * A plain flag that defaults to false; this class only stores it.
	 */
	private boolean initialRefresh;

	/**
	 * @return the initialRefresh
	 */
	public boolean isInitialRefresh() {
		return initialRefresh;
	}

	/**
	 * @param initialRefresh
	 *            the initialRefresh to set
	 */
	public void setInitialRefresh(boolean initialRefresh) {
		this.initialRefresh = initialRefresh;
	}

	/** 获取商品轮播图和商品分类列表的客户端信息 */
	private boolean bannerinfoRunning;
	/**
	 * Like bannerinfoRunning, a plain flag that defaults to false, with no logic attached in this
	 * class.
	 */
	private boolean goodsclsRunning;

	/**
	 * @return the bannerinfoRunning
	 */
	public boolean isBannerinfoRunning() {
		return bannerinfoRunning;
	}

	/**
	 * @param bannerinfoRunning
	 *            the bannerinfoRunning to set
	 */
	public void setBannerinfoRunning(boolean bannerinfoRunning) {
		this.bannerinfoRunning = bannerinfoRunning;
	}

	/**
	 * @return the goodsclsRunning
	 */
	public boolean isGoodsclsRunning() {
		return goodsclsRunning;
	}

	/**
	 * @param goodsclsRunning
	 *            the goodsclsRunning to set
	 */
	public void setGoodsclsRunning(boolean goodsclsRunning) {
		this.goodsclsRunning = goodsclsRunning;
	}

	/**
	 * 获取商品轮播图
	 */
	protected BannerInfoResponseListItem getCommodityBanner() {
		// Only the first entry is returned. A null response, data or list, or an empty list,
		// throws and is caught, giving null; a null first entry fails instanceof and also gives
		// null.
		BannerInfoResponseListItem item = null;
		try {
			item = getBannerinfoObject().getData().getList().get(0);// 商品轮播图
			if (item instanceof BannerInfoResponseListItem) {
				return item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取商品分类列表
	 */
	protected ArrayList<GoodsClsResponseListItem> getCommodityClassification() {
		try {
			// The whole list is returned only if its first entry is a non-null
			// GoodsClsResponseListItem. An empty list throws IndexOutOfBoundsException, which is
			// caught, so callers never receive an empty list, only null.
			ArrayList<GoodsClsResponseListItem> list = getCommodityClassificationObject()
					.getData().getList();
			if (list.get(0) instanceof GoodsClsResponseListItem) {
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected int getCommodityClassificationCount() {
		int count = 0;
		try {
			// A null result from getCommodityClassification throws NullPointerException here,
			// which is caught. An empty or missing classification response therefore counts as 0.
			count = getCommodityClassification().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取商品轮播图信息的版本
	 */
	public String getBannerinfoInfovsn() {
		String infovsn = null;
		try {
			// A null anywhere along the chain is caught. A null or blank result becomes "0"; for
			// example " 12 " gives "12", and a missing info gives "0".
			infovsn = getBannerinfoObject().getData()
					.getInfo().getInfovsn().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(infovsn)) {
			infovsn = "0";
		}
		return infovsn;
	}
}
