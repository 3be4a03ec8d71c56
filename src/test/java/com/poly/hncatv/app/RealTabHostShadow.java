package com.poly.hncatv.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow with none, so the real TabHost adds indicators and fires onTabChanged. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
