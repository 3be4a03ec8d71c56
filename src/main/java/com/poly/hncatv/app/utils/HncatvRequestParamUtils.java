/*
 * Supplies the OS type request parameter as the fixed string "1".
 */
package com.poly.hncatv.app.utils;

import android.content.Context;

public final class HncatvRequestParamUtils {

	private HncatvRequestParamUtils() {
	}

	public static String getOstype(Context context) {
		return "1";
	}
}
