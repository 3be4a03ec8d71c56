package com.poly.hncatv.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabHost.TabSpec shadow with none, so the real TabSpec builds its indicator. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
