/*
 * Stores the upgrade-check response and reads its message text. getMsg trims the message and
 * returns "" when the response or its message is null.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;

public class BaseMainActivity extends Activity {
	private AppUpgradeResponseInfo appUpgradeResponseInfo;

	public AppUpgradeResponseInfo getAppUpgradeResponseInfo() {
		return appUpgradeResponseInfo;
	}

	public void setAppUpgradeResponseInfo(
			AppUpgradeResponseInfo appUpgradeResponseInfo) {
		this.appUpgradeResponseInfo = appUpgradeResponseInfo;
	}

	protected String getMsg() {
		// The empty default stands when the response or its message is null.
		String msg = "";
		try {
			msg = getAppUpgradeResponseInfo().getMsg().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
