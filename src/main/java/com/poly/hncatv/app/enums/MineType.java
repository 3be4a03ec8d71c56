package com.poly.hncatv.app.enums;

/**
 * Each constant names one entry kind. The divider entry is a separator, not an action.
 */
public enum MineType {

	/** UserInfo */
	userinfo,
	/** Message */
	message,
	bindingSmartcard,
	changeCAPassword,
	changePassword,
	changeServicePassword,
	/** Divider */
	divider,
	useFeedback,
	/** Clear Cache */
	cacheClear,
	/** Check the Version */
	updateCheck,
	appList,
	aboutUs;

}
