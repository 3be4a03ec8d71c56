/*
 * Groups a user's CA cards by trimmed name and tracks the state for unbinding a card.
 * setCacardList builds the ordered groups into causerEntryList. A flag records whether unbinding
 * succeeded, and a View field holds the view tied to that unbinding.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.view.View;

import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.steels.SteelStringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseSetDefaultCacardActivity extends Activity {

	private ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> causerEntryList;
	/**
	 * False until setCancelBindCaSuccess is called.
	 */
	private boolean cancelBindCaSuccess;
	private View cancelBindCaView;

	public ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> getCauserEntryList() {
		return causerEntryList;
	}

	public void setCauserEntryList(
			ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> causerEntryList) {
		this.causerEntryList = causerEntryList;
	}

	public View getCancelBindCaView() {
		return cancelBindCaView;
	}

	public void setCancelBindCaView(View cancelBindCaView) {
		this.cancelBindCaView = cancelBindCaView;
	}
	
	// 准备CaList的数据
	protected void setCacardList(ArrayList<CaListResponseListItem> cacardList) {
		// A LinkedHashMap keeps groups in first-appearance order, so cards named A, B, A give
		// group A with cards one and three, then group B.
		LinkedHashMap<String, ArrayList<CaListResponseListItem>> linkedHashMap = new LinkedHashMap<String, ArrayList<CaListResponseListItem>>();
		// The list must be non-null, because this loop has no guard.
		for (CaListResponseListItem caListItem : cacardList) {
			String key = SteelStringUtils.trim(caListItem.getName());
			if (linkedHashMap.get(key) == null) {
				linkedHashMap.put(key, new ArrayList<CaListResponseListItem>());
			}
			linkedHashMap.get(key).add(caListItem);
		}
		ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> datas = new ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>>();
		Set<Map.Entry<String, ArrayList<CaListResponseListItem>>> set = linkedHashMap.entrySet();
		// Copying into a list lets groups be read by position; each entry's value is the same list
		// filled above.
		datas.addAll(set);
		setCauserEntryList(datas);
	}

	public boolean isCancelBindCaSuccess() {
		return cancelBindCaSuccess;
	}

	public void setCancelBindCaSuccess(boolean cancelBindCaSuccess) {
		this.cancelBindCaSuccess = cancelBindCaSuccess;
	}

}
