/*
 * Walks the app's start-up the way a launcher would. It starts each screen with the Intent the
 * previous screen launched and prints each screen's visible text, until the tab screen comes up.
 * It then waits for the Home tab's images. Its helpers goThroughTheGuide and homeImagesShown are
 * also used by StartTest and TabsTest.
 */
package com.poly.hncatv.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.poly.hncatv.app.activities.DemonstrateActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.MainActivity;

import org.junit.Test;

/**
 * The start example (README): the host's part only. Launches MainActivity as the launcher does,
 * follows the screens it opens until the tab screen shows, and prints what that screen shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void run() {
        Intent next = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> screen = MainActivity.class;
        Activity activity = null;
        // The loop ends only when the tab screen is launched. If a screen starts nothing,
        // idleUntil fails after 20 s.
        while (screen != HncatvActivity.class) {
            activity = start(screen, next);
            System.out.println("== " + screen.getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
            // The guide waits for a click, so without this step no next screen would ever start.
            if (screen == DemonstrateActivity.class) {
                goThroughTheGuide(activity);
            }
            final Intent[] started = new Intent[1];
            idleUntil("the next screen", () -> (started[0] = nextStarted()) != null);
            next = started[0];
            screen = classOf(next);
        }
        // The tab screen is started outside the loop so that it is printed only after its images
        // have loaded.
        activity = start(HncatvActivity.class, next);
        final Activity tabs = activity;
        idleUntil("the home images", () -> homeImagesShown(tabs) > 0);
        System.out.println("== HncatvActivity (" + homeImagesShown(tabs) + " home images)\n"
                + texts(tabs.getWindow().getDecorView()));
    }

    /** Swipes to the guide's last page and clicks its "go" button. */
    static void goThroughTheGuide(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.ViewPager);
        // Jumps without animation to the last page: with 4 pages that is item 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Every child page must contain a go view, or findViewById returns null and this throws.
        // Only the visible one is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View go = pager.getChildAt(i).findViewById(R.id.go);
            if (go.getVisibility() == View.VISIBLE) {
                go.performClick();
            }
        }
    }

    /** How many pages of the Home tab's pager show their loaded image. */
    static int homeImagesShown(Activity tabs) {
        ViewPager pager = tabs.findViewById(R.id.home_pager);
        int shown = 0;
        // The pager is null until the Home fragment's view exists, so the count is 0 and callers
        // keep waiting instead of crashing.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.ImageView_image);
            if (image.getDrawable() != null && image.getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes an AssertionError, so the test fails without having to
            // declare a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
