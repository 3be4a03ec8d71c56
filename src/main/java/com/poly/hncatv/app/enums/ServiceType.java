/*
 * Five service item kinds; divider is second in declaration and ordinal order.
 */
package com.poly.hncatv.app.enums;

public enum ServiceType {

	smartCardRecharge,
	/** Divider */
	divider,
	orderedProduct,
	payingRecord,
	smartCardBalance;

}
