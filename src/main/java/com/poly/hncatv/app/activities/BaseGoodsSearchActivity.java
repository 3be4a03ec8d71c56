/*
 * Holds the goods search results in one field for a search screen to set and read back. The field
 * is null until it is set.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.SearchGoodsResponseListItem;

import java.util.ArrayList;

public class BaseGoodsSearchActivity extends Activity {
	private ArrayList<SearchGoodsResponseListItem> searchGoodsResponseList;

	public ArrayList<SearchGoodsResponseListItem> getSearchGoodsResponseList() {
		return searchGoodsResponseList;
	}

	public void setSearchGoodsResponseList(
			ArrayList<SearchGoodsResponseListItem> searchGoodsResponseList) {
		this.searchGoodsResponseList = searchGoodsResponseList;
	}

}
