/*
 * Holds the app-upgrade response for a subclass and reads its message without throwing.
 */
package com.poly.hncatv.app.fragments;

import android.app.Fragment;

import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;

public class BaseMeFragment extends Fragment {

	private AppUpgradeResponseInfo appUpgradeResponseInfo;
	
	/**
	 * @return the appUpgradeResponseInfo
	 */
	public AppUpgradeResponseInfo getAppUpgradeResponseInfo() {
		return appUpgradeResponseInfo;
	}

	/**
	 * @param appUpgradeResponseInfo
	 *            the appUpgradeResponseInfo to set
	 */
	public void setAppUpgradeResponseInfo(
			AppUpgradeResponseInfo appUpgradeResponseInfo) {
		this.appUpgradeResponseInfo = appUpgradeResponseInfo;
	}
	
	protected String getMsg() {
		String msg = "";
		try {
			// A null info or msg is caught and leaves ""; otherwise the text is trimmed, so " new
			// " gives "new".
			msg = getAppUpgradeResponseInfo().getMsg().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

}
