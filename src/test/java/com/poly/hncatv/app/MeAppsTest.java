/*
 * Drives the app under Robolectric against a stub server to check the upgrade prompts at launch,
 * the rows of the Me tab, message polling and its tab badge, feedback sending, the Apps tab's
 * open-or-install flow, QR scanning into a product page and the periodic heartbeat. Each test
 * first sets up the server (an upgrade version, a corrupted checksum, a new message), then starts
 * activities, clicks views and idles the main looper until a condition holds. The helpers share
 * one pattern: do a UI action, run the looper so posted work happens, then read the next started
 * intent or the latest dialog. Because only the next intent or latest dialog is read, each step
 * must be checked before the following action replaces it.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.CaptureActivity;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.activities.DemonstrateActivity;
import com.poly.hncatv.app.activities.FeedbackActivity;
import com.poly.hncatv.app.activities.GoodsDetailActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.MainActivity;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.activities.ModifySmartCardPwdActivity;
import com.poly.hncatv.app.activities.UserInfoActivity;
import com.poly.hncatv.app.activities.UserMsgActivity;
import com.poly.hncatv.app.fragments.AppsFragment;
import com.poly.hncatv.app.fragments.HomeFragment;
import com.poly.hncatv.app.fragments.MeFragment;
import com.poly.hncatv.app.utils.UserMsgUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** Jobs 2, 21 and 23-27: upgrades, the Me and Apps tabs, messages, feedback, QR scan and heartbeat. */
public class MeAppsTest extends AppTestBase {
    /**
     * MIME type that every install intent must carry; assertInstalls compares it exactly.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Tab indices for TabHost.setCurrentTab and getChildTabViewAt; ME also locates the message
     * badge, so both must follow the tab order.
     */
    private static final int ME = 3;
    private static final int APPS = 4;

    // ------------------------------------------------------------------ job 2: upgrade at start

    @Test
    public void compatibleUpgradeCancelGoesOnToTheBootImage() {
        // A newer version with the forced flag off, so the prompt offers a cancel button, unlike
        // the forced case below.
        server.setUpgrade("2.0", false);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog ask = waitForDialog("兼容应用升级");
        assertTrue(shadowOf(ask).getMessage().toString().contains("新版本"));
        // Cancelling must let startup go on: the splash image gets a drawable and then the
        // demonstration screen starts.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ImageView boot = main.findViewById(R.id.splash);
        idleUntil("the boot image", () -> boot.getDrawable() != null);
        assertEquals(DemonstrateActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void forcedUpgradeDownloadsChecksAndInstalls() throws Exception {
        server.setUpgrade("2.0", true);
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog ask = waitForDialog("强制应用升级");
        // A forced upgrade can't be dismissed with back and hides its cancel button, so accepting
        // is the only way on.
        assertFalse(shadowOf(ask).isCancelable());
        assertEquals(View.GONE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The downloaded file is checked byte for byte against the same package the server serves.
        assertInstalls(waitForStart(), "packages/hncatv.apk");
    }

    @Test
    public void upgradeWithAWrongMd5IsRefused() {
        server.setUpgrade("2.0", false);
        // The served checksum no longer matches the package, so the download completes but must be
        // rejected.
        server.corruptMd5("packages/hncatv.apk");
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForDialog("兼容应用升级").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // refused: the app says so and goes on to the boot image, no install
        assertEquals(DemonstrateActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("下载安装包失败.", lastToast());
    }

    // ------------------------------------------------------------------ job 21: the Me tab

    @Test
    public void meRowsOpenTheirScreensOrLoginFirst() {
        // With an empty intent no one is logged in; the row text is passed as the assertion
        // message so a failure names the row.
        HncatvActivity tabs = tabs(new Intent());
        AbsListView rows = meRows(tabs);
        for (String row : new String[]{"用户信息", "智能卡绑定", "修改服务密码", "修改登录密码"}) {
            assertEquals(row, LoginActivity.class.getName(), clickRow(rows, row).getComponent().getClassName());
        }
        assertEquals(UserMsgActivity.class.getName(), clickRow(rows, "消息").getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), clickRow(rows, "使用反馈").getComponent().getClassName());

        // After logging in, the four account rows open their own screens instead of the login
        // screen.
        tabs = tabs(logIn("zhangsan", "123456"));
        rows = meRows(tabs);
        assertEquals(UserInfoActivity.class.getName(), clickRow(rows, "用户信息").getComponent().getClassName());
        assertEquals(DefaultCaActivity.class.getName(), clickRow(rows, "智能卡绑定").getComponent().getClassName());
        assertEquals(ModifySmartCardPwdActivity.class.getName(), clickRow(rows, "修改服务密码").getComponent().getClassName());
        assertEquals(ModifyPwdActivity.class.getName(), clickRow(rows, "修改登录密码").getComponent().getClassName());

        // a user without a card binds one first
        rows = meRows(tabs(logIn("lisi", "654321")));
        // The same row leads to binding instead of the default card screen when the user has no
        // card.
        assertEquals(BindingCaActivity.class.getName(), clickRow(rows, "智能卡绑定").getComponent().getClassName());
    }

    @Test
    public void checkUpdateSaysUpToDateElseAsksDownloadsAndInstalls() throws Exception {
        AbsListView rows = meRows(tabs(new Intent()));
        // The check starts no activity, so clickRow returns null; the toast comes later and is
        // polled for.
        assertNull(clickRow(rows, "检查更新"));
        idleUntil("the up-to-date toast", () -> "当前已是最新版本.".equals(lastToast()));

        // 1.1 is above the 1.0 that the about dialog reports, so the next check offers the
        // upgrade.
        server.setUpgrade("1.1", false);
        clickRow(rows, "检查更新");
        waitForDialog("应用升级").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstalls(waitForStart(), "packages/hncatv.apk");
    }

    @Test
    public void clearCacheEmptiesTheImageCachesAndAboutShowsNameAndVersion() {
        HncatvActivity tabs = tabs(new Intent());
        // the Home tab shows the two home images of the anonymous user's area, so both caches hold them
        ViewGroup pager = fragment(tabs, HomeFragment.class).getView().findViewById(R.id.home_pager);
        // Both pages must be present and their images shown before the caches are counted,
        // otherwise the count could catch a load still in progress.
        idleUntil("the home images", () -> pager.getChildCount() == 2
                && pager.getChildAt(0).findViewById(R.id.ImageView_image).isShown()
                && pager.getChildAt(1).findViewById(R.id.ImageView_image).isShown());
        String[] home = {"home1.png", "home2.png"};
        // 4 is two images times one disk entry plus one memory entry each; an image decoded at a
        // second size would add a memory key and change the count.
        assertEquals(4, cachedImages(home));
        AbsListView rows = meRows(tabs);
        clickRow(rows, "清除缓存");
        assertEquals("缓存已清除.", lastToast());
        assertEquals(0, cachedImages(home));

        clickRow(rows, "关于我们");
        // The about dialog is read right away because the click has already been idled inside
        // clickRow.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(about).getMessage().toString();
        assertTrue(text, text.contains(tabs.getString(R.string.app_name)) && text.contains("1.0"));
    }

    // ------------------------------------------------------------------ job 23: messages

    @Test
    public void pollShowsTheBadgeAndTheListShowsNewestFirstAndClearsIt() {
        Intent login = logIn("zhangsan", "123456");
        // Opened through a controller so this first screen can be destroyed explicitly, ending its
        // polling before the second screen starts.
        ActivityController<HncatvActivity> first = open(HncatvActivity.class, login);
        // the first poll keeps what is there without counting it as new
        idleUntil("the first poll", () -> UserMsgUtils.openUserMsg(first.get()) != null);
        assertEquals(View.GONE, badge(first.get()).getVisibility());
        first.pause().stop().destroy();

        // Added after the first poll, so the second screen's poll counts it as new and shows the
        // badge.
        server.addMessage("zhangsan", "到期提醒", "您的高清频道包即将到期.");
        HncatvActivity tabs = tabs(login);
        idleUntil("the badge", () -> badge(tabs).getVisibility() == View.VISIBLE);

        Intent open = clickRow(meRows(tabs), "消息");
        UserMsgActivity messages = start(UserMsgActivity.class, open);
        AbsListView list = messages.findViewById(android.R.id.list);
        // 4 is the new message plus the three already on the server; titles then checks they are
        // sorted newest first.
        idleUntil("the messages", () -> list.getAdapter().getCount() == 4);
        assertEquals("到期提醒|余额提醒|业务通知|系统公告", titles(list));
        // Opening the list clears the badge on the tab screen, which is still alive behind it.
        idleUntil("the badge cleared", () -> badge(tabs).getVisibility() == View.GONE);
    }

    // ------------------------------------------------------------------ job 24: feedback

    @Test
    public void feedbackWithPhoneOrEmailIsStoredABadContactIsRefused() {
        Intent open = clickRow(meRows(tabs(logIn("zhangsan", "123456"))), "使用反馈");
        FeedbackActivity feedback = start(FeedbackActivity.class, open);
        type(feedback, R.id.content_ed, "高清频道偶尔卡顿");
        // "12345" is neither a phone number nor an email address, so sending is refused before any
        // request.
        type(feedback, R.id.contact_ed, "12345");
        // The header's right-hand button sends the feedback.
        feedback.findViewById(R.id.common_head2_right_llyt).performClick();
        assertEquals("邮箱或手机号格式不正确.", lastToast());

        type(feedback, R.id.contact_ed, "zhangsan@example.com");
        feedback.findViewById(R.id.common_head2_right_llyt).performClick();
        // A successful send finishes the screen, so isFinishing marks the request as done.
        idleUntil("the feedback sent", feedback::isFinishing);
        assertEquals("问题反馈成功.", lastToast());

        // The same intent opens a fresh feedback screen for a second, phone-number contact.
        FeedbackActivity again = start(FeedbackActivity.class, open);
        type(again, R.id.content_ed, "希望增加体育频道");
        type(again, R.id.contact_ed, "13800138001");
        again.findViewById(R.id.common_head2_right_llyt).performClick();
        idleUntil("the second feedback sent", again::isFinishing);

        // Only the two accepted submissions reached the server, in order, tagged with the
        // logged-in user's id.
        assertEquals(2, server.feedbacks().size());
        Map<String, String> first = server.feedbacks().get(0);
        assertEquals("zhangsan", first.get("userid"));
        assertEquals("高清频道偶尔卡顿", first.get("content"));
        assertEquals("zhangsan@example.com", first.get("contact"));
        assertEquals("13800138001", server.feedbacks().get(1).get("contact"));
    }

    // ------------------------------------------------------------------ job 25: the Apps tab

    @Test
    public void appsOpenInstalledElseDownloadCheckAndInstall() throws Exception {
        // Corrupting only the live app's package lets the first install succeed and the second
        // fail.
        server.corruptMd5("packages/tvlive.apk");
        HncatvActivity tabs = tabs(new Intent());
        showTab(tabs, APPS);
        AbsListView grid = fragment(tabs, AppsFragment.class).getView().findViewById(android.R.id.list);
        idleUntil("the group apps", () -> grid.getAdapter().getCount() == 2);

        clickRow(grid, "有线新闻");
        // An app that isn't installed prompts first; accepting downloads, checks and installs it.
        waitForDialog("应用未安装").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstalls(waitForStart(), "packages/news.apk");

        clickRow(grid, "有线直播");
        waitForDialog("应用未安装").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the refusal", () -> "下载安装包失败.".equals(lastToast()));
        // After the refusal no install intent may follow.
        assertNull(nextStarted());

        // Once the package is registered with a launcher activity, the same click launches it
        // without a prompt.
        install("com.hncatv.tvlive");
        Intent launched = clickRow(grid, "有线直播");
        assertEquals("com.hncatv.tvlive", launched.getComponent().getPackageName());
    }

    // ------------------------------------------------------------------ job 26: scan a QR code

    @Test
    public void scannedQrCodeOpensItsProductsDetail() throws Exception {
        HncatvActivity tabs = tabs(logIn("zhangsan", "123456"));
        fragment(tabs, HomeFragment.class).getView().findViewById(R.id.home_scan).performClick();
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Permission is granted before the activity starts so it can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = start(CaptureActivity.class, scan);
        // Reads the activity's private camera field by reflection to drive its preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 needs width*height*3/2 bytes, e.g. 640x480 gives 460800; this frame is blank, so
        // nothing decodes and the scan stays open.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        // A frame carrying the product's JSON must decode and open its detail screen.
        shadowOf(camera).invokePreviewCallback(nv21("{\"productOfferingCode\":\"P1003\",\"bossCode\":\"HN01\"}", size));

        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        GoodsDetailActivity goods = start(GoodsDetailActivity.class, detail);
        // The detail screen loads asynchronously, so its text is polled until the product's name
        // appears.
        idleUntil("the product's detail", () -> texts(goods.getWindow().getDecorView()).contains("少儿乐园"));
        assertTrue(capture.isFinishing());
    }

    // ------------------------------------------------------------------ job 27: heartbeat

    @Test
    public void heartbeatReachesTheServerAfter295Seconds() {
        // Just under the interval nothing has been sent; one more second reaches 295 seconds and
        // exactly one heartbeat must arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(294));
        assertEquals(0, server.heartbeats().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The request itself completes after the timer fires, so the count is polled instead of
        // asserted at once.
        idleUntil("the heartbeat", () -> server.heartbeats().size() == 1);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the tab screen; closed after the test, so that its message timers end with it. */
    private HncatvActivity tabs(Intent intent) {
        // Idling after start runs work the screen posted while starting, such as the first loads.
        HncatvActivity tabs = start(HncatvActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static void showTab(HncatvActivity tabs, int index) {
        ((TabHost) tabs.findViewById(R.id.tabHost)).setCurrentTab(index);
        // Idling lets the tab's fragment attach and create its view before callers look it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Fragments are looked up by their class's simple name as tag; the result is null if no
        // such fragment has been added.
        return (T) activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static AbsListView meRows(HncatvActivity tabs) {
        // Switching to the Me tab first guarantees its fragment's view exists.
        showTab(tabs, ME);
        return fragment(tabs, MeFragment.class).getView().findViewById(R.id.me_lv);
    }

    private static View badge(HncatvActivity tabs) {
        // The badge lives inside the Me tab's indicator, not in the fragment.
        return ((TabHost) tabs.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(ME).findViewById(R.id.newMsg);
    }

    /** Clicks the row that shows the text; returns the activity it started, or null. */
    private static Intent clickRow(AbsListView list, String text) {
        // Each row is built fresh with getView so rows outside the visible area are found too; the
        // first row whose text contains the given text is clicked, and no match fails the test.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                // Idling runs the click handler before the started intent is read.
                shadowOf(Looper.getMainLooper()).idle();
                return nextStarted();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** How many of the served images are in the image loader's disk cache plus how many in its memory cache. */
    private static int cachedImages(String... images) {
        // A disk hit counts 1 per URL; memory keys count by the URL followed by an underscore,
        // since the memory key adds a suffix to the URL. An image on disk and once in memory
        // counts 2.
        int count = 0;
        for (String image : images) {
            String url = "http://" + server.address() + "/hncatv/files/images/" + image;
            count += ImageLoader.getInstance().getDiskCache().get(url) != null ? 1 : 0;
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                count += key.startsWith(url + "_") ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Takes each row's text up to its first newline as the title and joins the titles with "|";
     * every row's text must contain a newline, or substring fails.
     */
    private static String titles(AbsListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = texts(list.getAdapter().getView(i, null, list));
            out.append(i > 0 ? "|" : "").append(text.substring(0, text.indexOf('\n')));
        }
        return out.toString();
    }

    private static AlertDialog waitForDialog(String title) {
        // String.valueOf turns a missing title into the text "null", so an untitled dialog simply
        // never matches.
        idleUntil("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent waitForStart() {
        // A one-element array lets the lambda keep the intent it found, since it can't assign a
        // local.
        final Intent[] next = new Intent[1];
        idleUntil("the next activity", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The install intent of the downloaded package, after the download's progress dialog ran to the end. */
    private static void assertInstalls(Intent install, String served) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/server/data", served));
        // The file the intent points to must hold exactly the served bytes.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) dialog;
        // Progress is counted in whole kilobytes: a 5000000-byte package gives a maximum of 4882;
        // the next check needs a package of at least 1024 bytes.
        assertEquals(bytes.length / 1024, progress.getMax());
        assertTrue(progress.getMax() > 0);
        // Progress at its maximum and the dialog closed show the download ran to the end.
        assertEquals(progress.getMax(), progress.getProgress());
        assertFalse(progress.isShowing());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The launcher filter on a main activity lets the app find a launch intent for the
        // package.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** An NV21 preview frame of the given size showing a QR code of the text. */
    private static byte[] nv21(String text, Camera.Size size) throws Exception {
        // The code is encoded at the full frame size so its modules span the image the scanner
        // reads.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 leaves the chroma plane neutral; only the first width*height bytes, the luminance
        // plane, carry the code.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255, e.g. at 640x480 the loop writes 307200
                // luminance bytes.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
