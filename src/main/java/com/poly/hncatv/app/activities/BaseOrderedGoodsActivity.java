/*
 * Holds an order-list response and an order item list for an ordered goods screen. The two fields
 * are set separately, and nothing here derives the list from the response.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.OrderListResponseInfo;
import com.poly.hncatv.app.beans.OrderListResponseListItem;

import java.util.ArrayList;

public class BaseOrderedGoodsActivity extends Activity{
	
	private HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> orderedGoodsResponse;
	/**
	 * Set on its own; it is not filled from orderedGoodsResponse, so the two can differ.
	 */
	private ArrayList<OrderListResponseListItem> orderedGoodsResponseList;
	
	public HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> getOrderedGoodsResponse() {
		return orderedGoodsResponse;
	}

	public void setOrderedGoodsResponse(
			HncatvResponse<OrderListResponseListItem, OrderListResponseInfo> orderedGoodsResponse) {
		this.orderedGoodsResponse = orderedGoodsResponse;
	}

	public ArrayList<OrderListResponseListItem> getOrderedGoodsResponseList() {
		return orderedGoodsResponseList;
	}

	public void setOrderedGoodsResponseList(
			ArrayList<OrderListResponseListItem> orderedGoodsResponseList) {
		this.orderedGoodsResponseList = orderedGoodsResponseList;
	}

}
