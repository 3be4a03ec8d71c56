/*
 * Holds a banner response, image display options and a start flag for a fragment, and reads values
 * out of the held response. Both readers catch any exception from a missing or short response and
 * fall back to a default, so callers never see an exception from them.
 */
package com.poly.hncatv.app.fragments;

import android.app.Fragment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.beans.BannerInfoResponseInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;

public class BaseServiceFragment extends Fragment {
	private HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> bannerinfoObject;// 封存接口数据

	private DisplayImageOptions options;
	private boolean onStartCalled;

	public HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> getBannerinfoObject() {
		return bannerinfoObject;
	}

	public void setBannerinfoObject(
			HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> bannerinfoObject) {
		this.bannerinfoObject = bannerinfoObject;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public boolean isOnStartCalled() {
		return onStartCalled;
	}

	public void setOnStartCalled(boolean onStartCalled) {
		this.onStartCalled = onStartCalled;
	}

	/**
	 * 获取广告对象
	 * 
	 * @return
	 */
	protected BannerInfoResponseListItem getBanner() {
		BannerInfoResponseListItem banner = null;

		try {
			// Takes the second list entry (index 1); returns null when the response, data or list
			// is null or the list has fewer than two entries.
			banner = getBannerinfoObject().getData().getList().get(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return banner;
	}

	/**
	 * 获取广告的版本号
	 * 
	 * @return
	 */
	public String getBannerinfoInfovsn() {
		String infovsn = null;

		try {
			infovsn = getBannerinfoObject().getData().getInfo().getInfovsn()
					.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers a null, blank or missing version: a value of "  " trims to "" and becomes "0".
		if (TextUtils.isEmpty(infovsn)) {
			infovsn = "0";
		}

		return infovsn;
	}
}
