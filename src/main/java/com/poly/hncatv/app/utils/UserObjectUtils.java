/*
 * Lazily loads the current User, stored under the file name from R.string.file_user, into the
 * application object. saveUser writes that same in-memory instance back.
 */
package com.poly.hncatv.app.utils;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.User;
import com.poly.hncatv.app.steels.SteelObjectUtil;

public class UserObjectUtils {

	private UserObjectUtils() {
	}

	private static User openUser() {
		User user = null;
		try {
			user = (User) SteelObjectUtil.openObject(
					HncatvApplication.getApplication(), HncatvApplication
							.getApplication().getString(R.string.file_user));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public static void saveUser() {
		SteelObjectUtil
				.saveObject(HncatvApplication.getApplication(),
						HncatvApplication.getApplication().getCurrentUser(),
						HncatvApplication.getApplication().getString(
								R.string.file_user));
	}

	/**
	 * Opens the file only while the application holds no user. If opening fails, the result is
	 * null and the next call tries again.
	 */
	public static User getUser() {
		if (HncatvApplication.getApplication().getCurrentUser() == null) {
			HncatvApplication.getApplication().setUser(openUser());
		}
		return HncatvApplication.getApplication().getCurrentUser();
	}
}
