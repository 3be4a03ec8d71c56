/*
 * Holds the state that AppsFragment shares across its callbacks: image display options, the
 * fetched app list, and the item last tapped. The list and item are plain fields that stay null
 * until set, and the adapter and dialog read them on demand.
 */
package com.poly.hncatv.app.fragments;

import android.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;

import java.util.ArrayList;

public class BaseAppsFragment extends Fragment {

	/**
	 * An empty or failed image URI shows ic_small_default. Images are cached in memory and on
	 * disk, with EXIF orientation applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.ic_small_default)
			.showImageOnFail(R.mipmap.ic_small_default).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();

	private ArrayList<GroupAppResponseListItem> groupAppResponseList;

	public DisplayImageOptions getOptions() {
		return options;
	}

	public ArrayList<GroupAppResponseListItem> getGroupAppResponseList() {
		return groupAppResponseList;
	}

	public void setGroupAppResponseList(
			ArrayList<GroupAppResponseListItem> groupAppResponseList) {
		this.groupAppResponseList = groupAppResponseList;
	}

	private GroupAppResponseListItem groupAppResponseListItem;

	public GroupAppResponseListItem getGroupAppResponseListItem() {
		return groupAppResponseListItem;
	}

	public void setGroupAppResponseListItem(
			GroupAppResponseListItem groupAppResponseListItem) {
		this.groupAppResponseListItem = groupAppResponseListItem;
	}

}
