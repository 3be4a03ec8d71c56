/*
 * Broadcast receiver whose onReceive does nothing with any intent delivered to it.
 */
package com.poly.hncatv.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppUpdateReceiver extends BroadcastReceiver {
    public AppUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
