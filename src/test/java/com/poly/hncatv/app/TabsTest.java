/*
 * Drives HncatvActivity's TabHost and the Home tab's shortcuts, first as a guest and then after
 * logIn. It checks which tab fragment shows and which activity each click starts. The controller
 * is kept so that newIntent can hand the login's resulting Intent to the same tab screen.
 * started() takes intents in launch order, so each click is checked before the next one. This also
 * makes an unexpected extra launch fail the next check.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TabHost;

import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.activities.CaptureActivity;
import com.poly.hncatv.app.activities.FeedbackActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.activities.OrderListActivity;
import com.poly.hncatv.app.activities.PaymentListActivity;
import com.poly.hncatv.app.activities.SearchGoodsActivity;
import com.poly.hncatv.app.fragments.AppsFragment;
import com.poly.hncatv.app.fragments.CommodityFragment;
import com.poly.hncatv.app.fragments.HomeFragment;
import com.poly.hncatv.app.fragments.MeFragment;
import com.poly.hncatv.app.fragments.ServiceFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 4 (the tab screen) and 5 (the Home tab), as the guide or MainActivity opens the tab screen. */
public class TabsTest extends AppTestBase {
    /**
     * The order follows the tab indices, and the names are the fragment tags that shownTab looks
     * up. Both assume HncatvActivity adds its tabs in this order under these tags.
     */
    private static final String[] TABS = {HomeFragment.class.getSimpleName(), CommodityFragment.class.getSimpleName(),
            ServiceFragment.class.getSimpleName(), MeFragment.class.getSimpleName(), AppsFragment.class.getSimpleName()};

    /**
     * Set by openTabs and used to deliver login results through newIntent.
     */
    private ActivityController<HncatvActivity> controller;

    /** Opens the tab screen as the guide and MainActivity do. */
    private HncatvActivity openTabs() {
        controller = open(HncatvActivity.class, new Intent());
        return controller.get();
    }

    /** Each tab shows its fragment; a guest's Commodity tab opens LoginActivity and stays on Home; back asks to exit. */
    @Test
    public void tabsSwitchCommodityAsksAGuestToLogInBackAsksToExit() {
        HncatvActivity tabs = openTabs();
        // Commodity (index 1) is skipped because a guest's click opens LoginActivity. The loop
        // ends on Home, which the checks below expect.
        for (int i : new int[] {2, 3, 4, 0}) {
            clickTab(tabs, i);
            idleUntil(TABS[i], () -> TABS[i].equals(shownTab(tabs)));
        }
        clickTab(tabs, 1);
        started(LoginActivity.class);
        // After being sent to log in, the tab host stays on index 0.
        assertEquals(0, tabHost(tabs).getCurrentTab());
        assertEquals(TABS[0], shownTab(tabs));

        tabs.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.message_force_stop_hncatv), shadowOf(exit).getMessage());
        // The negative button keeps the app running; idle() runs whatever the click posted.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
        // The positive button both finishes the screen and kills the process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Logged in without a card, Commodity and search open BindingCaActivity; with cards the Commodity tab shows. */
    @Test
    public void commodityTabAndSearchNeedABoundCard() {
        HncatvActivity tabs = openTabs();
        clickTab(tabs, 1);
        started(LoginActivity.class);
        // lisi logs in without a card; the resulting Intent reaches the existing tab screen
        // through onNewIntent.
        controller.newIntent(logIn("lisi", "654321"));
        clickTab(tabs, 1);
        started(BindingCaActivity.class);
        // After being sent to bind a card, Home still shows.
        assertEquals(TABS[0], shownTab(tabs));
        tabs.findViewById(R.id.home_search).performClick();
        started(BindingCaActivity.class);

        clickTab(tabs, 1);
        started(BindingCaActivity.class);
        // Switches to zhangsan, a user who has cards, on the same tab screen.
        controller.newIntent(logIn("zhangsan", "123456"));
        clickTab(tabs, 1);
        idleUntil("the Commodity tab", () -> TABS[1].equals(shownTab(tabs)));
        // Showing the Commodity tab must launch no other screen.
        assertEquals(null, nextStarted());
    }

    /** The stand-in's home images fill the pager and stay on a refresh; a guest's shortcuts but feedback open LoginActivity. */
    @Test
    public void homeTabShowsItsImagesAndSendsAGuestToLogIn() {
        HncatvActivity tabs = openTabs();
        idleUntil("the home images", () -> StartApp.homeImagesShown(tabs) == 2);
        HomeFragment home = (HomeFragment) tabs.getFragmentManager().findFragmentByTag(TABS[0]);
        // Calls onRefresh directly instead of performing a swipe.
        home.onRefresh(); // pulled down: the stand-in answers "unchanged" and the kept images are drawn again
        // Both conditions are needed: the refresh must have ended, and the two images must still
        // be drawn.
        idleUntil("the refresh", () -> !home.swipeRefreshLayout.isRefreshing() && StartApp.homeImagesShown(tabs) == 2);

        // Seven shortcuts each send a guest to LoginActivity; feedback is checked separately
        // below.
        for (int id : new int[] {R.id.home_search, R.id.home_scan, R.id.home_znkye, R.id.home_ydgyw, R.id.home_jfjl,
                R.id.home_znkbd, R.id.home_xgdlmm}) {
            tabs.findViewById(id).performClick();
            started(LoginActivity.class);
        }
        tabs.findViewById(R.id.home_syfk).performClick();
        started(FeedbackActivity.class);
    }

    /** After logging in from a shortcut, each of the eight opens its screen. */
    @Test
    public void homeShortcutsOpenTheirScreensAfterLogin() {
        HncatvActivity tabs = openTabs();
        tabs.findViewById(R.id.home_znkye).performClick();
        started(LoginActivity.class);
        controller.newIntent(logIn("zhangsan", "123456"));
        idleUntil("the home images", () -> StartApp.homeImagesShown(tabs) == 2);

        // ids and screens are parallel: home_znkye at index 2 must open CaBalanceActivity at index
        // 2.
        int[] ids = {R.id.home_search, R.id.home_scan, R.id.home_znkye, R.id.home_ydgyw, R.id.home_jfjl,
                R.id.home_znkbd, R.id.home_xgdlmm, R.id.home_syfk};
        Class<?>[] screens = {SearchGoodsActivity.class, CaptureActivity.class, CaBalanceActivity.class,
                OrderListActivity.class, PaymentListActivity.class, BindingCaActivity.class, ModifyPwdActivity.class,
                FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tabs.findViewById(ids[i]).performClick();
            // asSubclass gives started() the Activity class type it takes.
            started(screens[i].asSubclass(Activity.class));
        }
    }

    private static TabHost tabHost(HncatvActivity tabs) {
        return tabs.findViewById(R.id.tabHost);
    }

    private static void clickTab(HncatvActivity tabs, int index) {
        // Runs pending main-looper work first so the tab widget reflects the last change before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        tabHost(tabs).getTabWidget().getChildTabViewAt(index).performClick();
    }

    /** The tag of the one tab fragment that shows, or a list of them when several do. */
    private static String shownTab(HncatvActivity tabs) {
        // Returns "" when no tab shows and a comma-joined list when several do, so comparing with
        // TABS[i] passes only when that tab alone is visible.
        StringBuilder shown = new StringBuilder();
        for (String tag : TABS) {
            Fragment fragment = tabs.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                shown.append(shown.length() > 0 ? "," : "").append(tag);
            }
        }
        return shown.toString();
    }

}
