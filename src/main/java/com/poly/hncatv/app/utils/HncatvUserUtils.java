/*
 * Derives login checks and default CA card values from the cached User that
 * UserObjectUtils.getUser returns. Each method catches any exception, such as a missing user or a
 * null field, and falls back to an empty string, false, zero or the anonymous area code, so
 * callers never see an exception. The real-user checks also reject the anonymous user id.
 * userLoginTimeout clears only the token and saves the user, after which isRealUserLoginTimeout
 * reports true for a non-anonymous id.
 */
package com.poly.hncatv.app.utils;

import com.poly.hncatv.app.beans.Anonymous;
import com.poly.hncatv.app.beans.CaListResponseListItem;

public class HncatvUserUtils {

	private HncatvUserUtils() {
	}

	/**
	 * Token and nickname come from the login response info, while the user id comes from the login
	 * request info.
	 */
	public static String getToken() {
		String token = "";
		try {
			token = UserObjectUtils.getUser().getLoginResponseInfo().getToken()
					.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Because the id lives in the request info, it survives userLoginTimeout, which clears only
	 * the response token.
	 */
	public static String getUserid() {
		String userid = "";
		try {
			userid = UserObjectUtils.getUser().getLoginRequestInfo()
					.getUserid().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userid;
	}

	public static String getNickname() {
		String nickname = "";
		try {
			nickname = UserObjectUtils.getUser().getLoginResponseInfo()
					.getNickname().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nickname;
	}

	/**
	 * Anonymous users count here too; both the trimmed token and the trimmed user id must be
	 * non-empty.
	 */
	public static boolean isCommonUserLogin() {
		try {
			String token = getToken();
			String userid = getUserid();
			if (token.length() > 0 && userid.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isRealUserLogin() {
		try {
			String token = getToken();
			String userid = getUserid();
			if (token.length() > 0 && userid.length() > 0
					&& !userid.equals(Anonymous.getUserid())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Detects an expired session: the token has been emptied, for example by userLoginTimeout,
	 * while a non-anonymous user id is still stored.
	 */
	public static boolean isRealUserLoginTimeout() {
		try {
			String token = getToken();
			String userid = getUserid();
			if (token.isEmpty() && userid.length() > 0
					&& !userid.equals(Anonymous.getUserid())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks the stored credentials rather than the session, so a user with an id and password but
	 * an empty token still passes.
	 */
	public static boolean isLoginRequestInfoOk() {
		try {
			String userid = UserObjectUtils.getUser().getLoginRequestInfo()
					.getUserid().trim();
			String userpwd = UserObjectUtils.getUser().getLoginRequestInfo()
					.getUserpwd().trim();
			if (userid.length() > 0 && userpwd.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isRealUserLoginRequestInfoOk() {
		try {
			String userid = UserObjectUtils.getUser().getLoginRequestInfo()
					.getUserid().trim();
			String userpwd = UserObjectUtils.getUser().getLoginRequestInfo()
					.getUserpwd().trim();
			if (userid.length() > 0 && userpwd.length() > 0
					&& !userid.equals(Anonymous.getUserid())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The first card whose pdefault equals "1" wins, and a card that throws inside the loop is
	 * skipped. If none matches, the first card is used, and with no cards the anonymous area code
	 * is returned. For example, cards [A with "0", B with "1"] return B's area code.
	 */
	public static String getDefaultAreacode() {
		try {
			for (CaListResponseListItem ca : UserObjectUtils.getUser()
					.getCacardList()) {
				try {
					if (ca.getPdefault().equals("1")) {
						return ca.getAreacode().trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (UserObjectUtils.getUser().getCacardList().size() > 0) {
				return UserObjectUtils.getUser().getCacardList().get(0)
						.getAreacode().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Anonymous.getAreacode();
	}

	/**
	 * Uses the same selection as getDefaultAreacode but returns the card number, and an empty
	 * string when no card can be read.
	 */
	public static String getDefaultCacard() {
		try {
			for (CaListResponseListItem ca : UserObjectUtils.getUser()
					.getCacardList()) {
				try {
					if (ca.getPdefault().equals("1")) {
						return ca.getCacard().trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (UserObjectUtils.getUser().getCacardList().size() > 0) {
				return UserObjectUtils.getUser().getCacardList().get(0)
						.getCacard().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getCacardListSize() {
		int result = 0;
		try {
			result = UserObjectUtils.getUser().getCacardList().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Keeps the user id and password, so isRealUserLoginTimeout and isRealUserLoginRequestInfoOk
	 * still see them after the token is gone.
	 */
	public static void userLoginTimeout() {
		try {
			UserObjectUtils.getUser().getLoginResponseInfo().setToken("");
			UserObjectUtils.saveUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
