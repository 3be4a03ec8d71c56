/*
 * Stores the payment history response and pulls the record list out of it. The list is null when
 * the response or its data part is missing.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.PaymentListResponseInfo;
import com.poly.hncatv.app.beans.PaymentListResponseListItem;

import java.util.ArrayList;

public class BasePaymentRecordsActivity extends Activity {
	private HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> paymentRecordsObject;

	public HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> getPaymentRecordsObject() {
		return paymentRecordsObject;
	}

	public void setPaymentRecordsObject(
			HncatvResponse<PaymentListResponseListItem, PaymentListResponseInfo> paymentRecordsObject) {
		this.paymentRecordsObject = paymentRecordsObject;
	}

	// 从HncatvResponse<>中获取paymentRecordList
	public ArrayList<PaymentListResponseListItem> getPaymentRecordList() {
		ArrayList<PaymentListResponseListItem> result = null;
		// A null response or data part is caught here, so callers get null instead of an
		// exception.
		try {
			result = getPaymentRecordsObject().getData().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
