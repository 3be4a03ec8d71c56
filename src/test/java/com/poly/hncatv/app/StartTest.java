/*
 * Checks both start-up paths within one test: a first start goes from MainActivity to the guide
 * and then to the tabs, and a second start goes straight to the tabs. Because the second start
 * runs in the same test, the state the first start left behind decides its path.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.poly.hncatv.app.activities.DemonstrateActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.MainActivity;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartTest extends AppTestBase {
    /** Jobs 1 and 3: the first start shows the guide, whose "go" opens the tabs; the second start goes straight to them. */
    @Test
    public void firstStartShowsTheGuideOnceThenTheTabs() {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent guide = next("the guide");
        assertEquals(DemonstrateActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Registration has finished before the guide is started.
        assertTrue(DeviceRegResponseInfoUtils.getDid().startsWith("HN"));
        // The registration, which holds the device's identifiers, stays out of shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Hncatv/deviceregresponseinfo").exists());
        // Any dialog that is not a ProgressDialog, such as an upgrade prompt, fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("no upgrade dialog when up to date", dialog instanceof ProgressDialog);
        }
        assertNotNull("the boot image", ((ImageView) main.findViewById(R.id.splash)).getDrawable());

        DemonstrateActivity demonstrate = start(DemonstrateActivity.class, guide);
        // Four guide pages, so goThroughTheGuide jumps to item 3.
        assertEquals(4, ((ViewPager) demonstrate.findViewById(R.id.ViewPager)).getAdapter().getCount());
        StartApp.goThroughTheGuide(demonstrate);
        Intent tabs = next("the tabs");
        assertEquals(HncatvActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(demonstrate.isFinishing());
        HncatvActivity hncatv = start(HncatvActivity.class, tabs);
        // The exact count of 2 matches the two home images the stub server serves.
        idleUntil("the home images", () -> StartApp.homeImagesShown(hncatv) == 2);

        MainActivity second = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HncatvActivity.class.getName(), next("the tabs again").getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    /**
     * A one-element array lets the lambda hand the started Intent back, because a local variable
     * cannot be assigned inside it.
     */
    private static Intent next(String what) {
        final Intent[] next = new Intent[1];
        idleUntil(what, () -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
