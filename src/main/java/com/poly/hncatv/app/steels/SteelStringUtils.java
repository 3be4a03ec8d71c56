/*
 * Null-tolerant string checks in which text made only of whitespace counts as empty, and trim
 * turns null into an empty string.
 */
package com.poly.hncatv.app.steels;

public final class SteelStringUtils {

	private SteelStringUtils(){}

	/**
	 * 判空
	 * @param val 字符串
	 * @return true不是String类型或者值为空字符串
	 */
	public static boolean isEmpty(String val) {
		// instanceof is false for null, so null falls through to return true.
		if (val instanceof String) {
			return val.trim().isEmpty();
		}
		return true;
	}

	public static boolean nonEmpty(String string) {
		return string instanceof String && string.trim().length() > 0;
	}

	public static String trim(String string){
		return (string instanceof String)? string.trim() : "";
	}
}
