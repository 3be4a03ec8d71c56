/*
 * Supplies tab indicator data and empty tab content for a TabHost-based screen. Each
 * get…IndicatorData method builds a new IndicatorData that pairs one tab's drawable with its
 * localized label. The class itself serves as the TabContentFactory, and the last tab tag is kept
 * in a field for subclasses.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

import com.poly.hncatv.app.R;

public class BaseHncatvActivity extends Activity implements TabHost.TabContentFactory {
	/**
	 * Tag of the previously chosen tab; null until setLastTabTag is called.
	 */
	private String lastTabTag;

	public String getLastTabTag() {
		return lastTabTag;
	}

	public void setLastTabTag(String lastTabTag) {
		this.lastTabTag = lastTabTag;
	}

	// 控制HomePage的显示内容的属性
	protected IndicatorData getHomeIndicatorData() {
		// A new object is made on every call, so a caller that changes it does not affect other
		// tabs.
		IndicatorData result = new IndicatorData();
		result.setDrawableId(R.drawable.drawable_indicator_hncatv_home);
		// getString resolves the label for the current locale each time the method runs.
		result.setText(getString(R.string.text_hncatv_indicator_home));
		return result;
	}

	// 控制Commodity的显示内容的属性
	protected IndicatorData getCommodityIndicatorData() {
		IndicatorData result = new IndicatorData();
		result.setDrawableId(R.drawable.drawable_indicator_hncatv_commodity);
		result.setText(getString(R.string.text_hncatv_indicator_commodity));
		return result;
	}

	// 控制Service的显示内容的属性
	protected IndicatorData getServiceIndicatorData() {
		IndicatorData result = new IndicatorData();
		result.setDrawableId(R.drawable.drawable_indicator_hncatv_service);
		result.setText(getString(R.string.text_hncatv_indicator_service));
		return result;
	}

	// 控制Me的显示内容的属性
	protected IndicatorData getMeIndicatorData() {
		IndicatorData result = new IndicatorData();
		result.setDrawableId(R.drawable.drawable_indicator_hncatv_me);
		result.setText(getString(R.string.text_hncatv_indicator_me));
		return result;
	}

	// 控制Apps的显示内容的属性
	protected IndicatorData getAppsIndicatorData() {
		IndicatorData result = new IndicatorData();
		result.setDrawableId(R.drawable.drawable_indicator_hncatv_apps);
		result.setText(getString(R.string.text_hncatv_indicator_apps));
		return result;
	}

	// 标签指示器的图标和文字
	protected class IndicatorData {
		/**
		 * Drawable resource id for the tab icon; 0 until it is set.
		 */
		private int drawableId;
		private String text;

		public int getDrawableId() {
			return drawableId;
		}

		public void setDrawableId(int drawableId) {
			this.drawableId = drawableId;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	@Override
	public View createTabContent(String tag) {
		return new View(this);
	}
}
