/*
 * Holds an order response, a return request and a payment-type flag for an order screen. Each get…
 * accessor reads one field from the stored request or response and trims it. It returns "" when
 * the object or the field is null, so callers always receive a non-null string. Both objects must
 * be set before the accessors give real values.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.OrderGoodsResponseInfo;
import com.poly.hncatv.app.beans.OrderReturnReq;

public class BaseOrderGoodsActivity extends Activity {
	/**
	 * Suppressed as unused because nothing in this class logs with it.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = BaseOrderGoodsActivity.class
			.getSimpleName();
	private OrderGoodsResponseInfo orderGoodsResponseInfo;
	/**
	 * Source of every trimmed request field read by the accessors below; none of them work until
	 * it is set.
	 */
	private OrderReturnReq returnReq;
	/**
	 * Defaults to false until setWeixinPay is called.
	 */
	private boolean weixinPay;

	public OrderGoodsResponseInfo getOrderGoodsResponseInfo() {
		return orderGoodsResponseInfo;
	}

	public void setOrderGoodsResponseInfo(
			OrderGoodsResponseInfo orderGoodsResponseInfo) {
		this.orderGoodsResponseInfo = orderGoodsResponseInfo;
	}

	public OrderReturnReq getReturnReq() {
		return returnReq;
	}

	public void setReturnReq(OrderReturnReq returnReq) {
		this.returnReq = returnReq;
	}

	public boolean isWeixinPay() {
		return weixinPay;
	}

	public void setWeixinPay(boolean weixinPay) {
		this.weixinPay = weixinPay;
	}
	
	public String getClienttype() {
		// Every accessor follows the same pattern: it starts from "", trims the field inside the
		// try, and keeps the "" if a null object or field throws. For example, " 01 " becomes
		// "01".
		String clienttype = "";
		try {
			clienttype = getReturnReq().getClienttype().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clienttype;
	}
	
	public String getServicecode() {
		String servicecode = "";
		try {
			servicecode = getReturnReq().getServicecode().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return servicecode;
	}
	
	public String getClientcode() {
		String clientcode = "";
		try {
			clientcode = getReturnReq().getClientcode().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientcode;
	}
	
	public String getVersion() {
		String version = "";
		try {
			version = getReturnReq().getVersion().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public String getClientpwd() {
		String clientpwd = "";
		try {
			clientpwd = getReturnReq().getClientpwd().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientpwd;
	}
	
	public String getRequestid() {
		String requestid = "";
		try {
			requestid = getReturnReq().getRequestid().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestid;
	}
	
	public String getDataSign() {
		String dataSign = "";
		try {
			dataSign = getReturnReq().getDataSign().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataSign;
	}
	
	public String getRequestContent() {
		String requestcontent = "";
		try {
			requestcontent = getReturnReq().getRequestContent().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestcontent;
	}
	
	public String getRedirectUrl() {
		String redirectUrl = "";
		try {
			// This is the one accessor that reads the response object instead of the return
			// request.
			redirectUrl = getOrderGoodsResponseInfo().getRedirectUrl().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return redirectUrl;
	}

}
