/*
 * Stores the user-info response and pulls the user list out of it. The list is null when the
 * response or its data part is missing.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.WUserRegResponseInfo;
import com.poly.hncatv.app.beans.WUserRegResponseListItem;

import java.util.ArrayList;

public class BaseUserInfoActivity extends Activity {

	private HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> userinfoObject;

	public HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> getUserInfoObject() {
		return userinfoObject;
	}

	public void setUserInfoObject(
			HncatvResponse<WUserRegResponseListItem, WUserRegResponseInfo> userinfoObject) {
		this.userinfoObject = userinfoObject;
	}

	// 从HncatvResponse<WUserRegResponseListItem,
	// WUserRegResponseInfo>解析出用户信息列表
	public ArrayList<WUserRegResponseListItem> getUserInfoList() {
		ArrayList<WUserRegResponseListItem> result = null;
		// A null response or data part is caught here, so callers get null instead of an
		// exception.
		try {
			result = getUserInfoObject().getData().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
