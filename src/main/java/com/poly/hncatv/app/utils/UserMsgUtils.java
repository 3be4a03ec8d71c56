/*
 * Saves and restores the user message list through SteelObjectUtil. Both methods key it by the
 * simple class name of UserMsgResponseListItem, so they address the same stored object.
 */
package com.poly.hncatv.app.utils;

import android.content.Context;

import com.poly.hncatv.app.beans.UserMsgResponseListItem;
import com.poly.hncatv.app.steels.SteelObjectUtil;

import java.util.ArrayList;

public class UserMsgUtils {

	private UserMsgUtils() {
	}

	/**
	 * Returns null when opening throws or the stored object is not an ArrayList, so callers must
	 * check for null.
	 */
	public static ArrayList<UserMsgResponseListItem> openUserMsg(Context context) {
		ArrayList<UserMsgResponseListItem> userMsgList = null;
		try {
			userMsgList = (ArrayList<UserMsgResponseListItem>) SteelObjectUtil
					.openObject(context,
							UserMsgResponseListItem.class.getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userMsgList;
	}

	public static void saveUserMsg(Context context,
			ArrayList<UserMsgResponseListItem> userMsgList) {
		SteelObjectUtil.saveObject(context, userMsgList,
				UserMsgResponseListItem.class.getSimpleName());
	}
}
