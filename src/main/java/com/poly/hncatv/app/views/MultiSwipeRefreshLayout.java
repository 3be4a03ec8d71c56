/*
 * Swipe-to-refresh layout whose pull gesture is decided by a chosen list of views rather than by
 * its direct child. It reports that content can scroll up when any listed view that is shown can
 * still scroll up, which blocks the refresh pull.
 */
package com.poly.hncatv.app.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	private ArrayList<View> mSwipeableChildren;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(ArrayList<View> list) {
		mSwipeableChildren = list;
	}

	/**
	 * With no list, or an empty one, this returns false, so pulling down always starts a refresh.
	 */
	@Override
	public boolean canChildScrollUp() {
		if (mSwipeableChildren != null && mSwipeableChildren.size() > 0) {
			for (View view : mSwipeableChildren) {
				if (view != null && view.isShown() && canViewScrollUp(view)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Direction -1 asks whether the view can still scroll toward its top.
	 */
	private static boolean canViewScrollUp(View view) {
		return ViewCompat.canScrollVertically(view, -1);
	}
}
