/*
 * Groups CA card records by trimmed name and turns balances into display strings. setCacardList
 * fills the shared balanceEntryList, which getBalanceEntryList then returns. getAmount totals one
 * group and getMoney formats one card; both catch parse failures instead of throwing.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.steels.SteelStringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseCaBalanceActivity extends Activity {

	private ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> balanceEntryList;

	public ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> getBalanceEntryList() {
		return balanceEntryList;
	}

	public void setBalanceEntryList(
			ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> balanceEntryList) {
		this.balanceEntryList = balanceEntryList;
	}
	
	// 准备CaList的数据
		protected void setCacardList(ArrayList<CaListResponseListItem> cacardList) {
			// A LinkedHashMap keeps groups in first-appearance order, so cards named A, B, A give
			// group A with cards one and three, then group B with card two.
			LinkedHashMap<String, ArrayList<CaListResponseListItem>> linkedHashMap = new LinkedHashMap<String, ArrayList<CaListResponseListItem>>();
			for (CaListResponseListItem caListItem : cacardList) {
				String key = SteelStringUtils.trim(caListItem.getName());
				if (linkedHashMap.get(key) == null) {
					linkedHashMap.put(key, new ArrayList<CaListResponseListItem>());
				}
				linkedHashMap.get(key).add(caListItem);
			}
			ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>> datas = new ArrayList<Map.Entry<String, ArrayList<CaListResponseListItem>>>();
			Set<Map.Entry<String, ArrayList<CaListResponseListItem>>> set = linkedHashMap.entrySet();
			datas.addAll(set);
			setBalanceEntryList(datas);
		}
		// 汇总同一名称下所有CA卡的余额
		protected String getAmount(Map.Entry<String, ArrayList<CaListResponseListItem>> subEntry) {
			BigDecimal result = BigDecimal.ZERO;
			try {
				ArrayList<CaListResponseListItem> subList = subEntry.getValue();
				for (CaListResponseListItem type : subList) {
					// The inner catch skips only the card whose money is null or not numeric, so
					// "12.50", "x" and "3" still total 15.5.
					try {
						result = result.add(new BigDecimal(type.getMoney().trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Going through double drops trailing zeros, so 15.50 prints as "15.5" and an empty
			// group as "0.0".
			return "" + result.doubleValue();
		}
		// 获取单张CA卡的余额,解析失败时为"0.0"
		protected String getMoney(CaListResponseListItem cacardItem) {
			// Kept when money is null or unparsable; otherwise " 8.00 " is trimmed and printed as
			// "8.0".
			String result = "0.0";
			try {
				result = "" + Double.valueOf(cacardItem.getMoney().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
}
