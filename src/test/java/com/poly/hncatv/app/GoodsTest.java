/*
 * Tests the goods screens: the Commodity tab, search, goods detail, ordering and paying, ordered
 * products, payment records and the Service tab. Tests reach the screens from a logged-in tab
 * screen, or start GoodsDetailActivity directly with a request built by `detail`. The pay test
 * drives OrderGoodsActivity's WebView by fetching its page from `server`, reading the page's pay
 * parameters, and calling the JavaScript interfaces by reflection to follow the payment callback
 * to the result screen. `shows` checks images by comparing the displayed bitmap with the image
 * loader's memory cache for the server URL.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.activities.GoodsDetailActivity;
import com.poly.hncatv.app.activities.GoodsListActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.OrderGoodsActivity;
import com.poly.hncatv.app.activities.OrderGoodsResultActivity;
import com.poly.hncatv.app.activities.OrderListActivity;
import com.poly.hncatv.app.activities.PaymentListActivity;
import com.poly.hncatv.app.activities.SearchGoodsActivity;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 14-20: the Commodity tab, search, goods detail, order and pay, ordered products, payments, the Service tab. */
public class GoodsTest extends AppTestBase {

    @Test
    public void commodityTabShowsBannerAndClassesAndOpensAClassesGoods() {
        HncatvActivity tabs = start(HncatvActivity.class, logIn("zhangsan", "123456"));
        View tab = tab(tabs, 1, "CommodityFragment");
        AdapterView<?> grid = tab.findViewById(R.id.list);
        // The grid counts as loaded once it has all three classes and is on screen.
        idleUntil("the goods classes", () -> grid.getAdapter().getCount() == 3 && grid.isShown());
        assertEquals("基本频道\n影视点播\n宽带业务\n", texts(grid));
        View banner = tab.findViewById(R.id.advertising_commodity);
        idleUntil("the banner", () -> shows(banner.findViewById(R.id.ImageView_image), "banner1.png"));
        // The hide button hides only the banner; a card change at 732 reloads the tab, and the
        // banner shows again.
        tab.findViewById(R.id.hide_advertisement).performClick();
        assertFalse(banner.isShown());

        Spinner cards = tab.findViewById(R.id.spinner);
        assertEquals(2, cards.getCount());
        cards.setSelection(1);
        idleUntil("the reload, which shows the banner again", banner::isShown);
        // Position 1 is the second class. The started Intent carries both the selected card and
        // that class, whose clsid is "2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent list = nextStarted();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("8731000000000002", ((CaListResponseListItem) list.getSerializableExtra("CaListResponseListItem")).getCacard());
        assertEquals("2", ((GoodsClsResponseListItem) list.getSerializableExtra("GoodsClsResponseListItem")).getClsid());

        GoodsListActivity goods = start(GoodsListActivity.class, list);
        ListView rows = goods.findViewById(android.R.id.list);
        idleUntil("the class's goods", () -> rows.getAdapter().getCount() > 0);
        // The class's goods are listed with name, description and price per month.
        assertEquals("影视VIP\n海量电影电视剧随心看.\n资费：20元/月\n少儿乐园\n精选少儿动画与课堂.\n资费：15元/月\n", texts(rows));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The second row opens the detail of G003 on the selected second card.
        GoodsDetailRequestInfo info = detailOf(nextStarted());
        assertEquals("G003", info.getGoodsid());
        assertEquals("8731000000000002", info.getCacard());
    }

    @Test
    public void searchListsMatchesAndRefusesEmptyOrUnmatchedKeywords() {
        HncatvActivity tabs = start(HncatvActivity.class, logIn("zhangsan", "123456"));
        tab(tabs, 0, "HomeFragment").findViewById(R.id.home_search).performClick();
        SearchGoodsActivity search = start(SearchGoodsActivity.class, started(SearchGoodsActivity.class));
        ListView rows = search.findViewById(android.R.id.list);

        // The empty-keyword refusal is checked at once with no wait, so it is shown without a
        // server request.
        search.findViewById(R.id.search_tv).performClick();
        assertEquals("搜索关键字不能为空.", lastToast());

        type(search, R.id.search_title_edit, "频道");
        search.findViewById(R.id.search_tv).performClick();
        idleUntil("the matches", () -> rows.getAdapter().getCount() > 0);
        assertEquals("高清频道包\n三十个高清频道, 画质清晰.\n资费：30元/月\n体育频道包\n体育赛事直播.\n资费：25元/月\n", texts(rows));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The second match opens G005's detail.
        assertEquals("G005", detailOf(nextStarted()).getGoodsid());

        type(search, R.id.search_title_edit, "足球");
        search.findViewById(R.id.search_tv).performClick();
        idleUntil("the answer", () -> "没有搜索到匹配的商品.".equals(lastToast()));
        // An unmatched keyword both shows the toast and empties the earlier matches.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void goodsDetailShowsImageNameDescriptionAndPrice() {
        GoodsDetailActivity detail = detail("G002");
        assertEquals("影视VIP\n海量电影电视剧随心看.\n资费：20元/月\n订购\n",
                texts(detail.findViewById(android.R.id.list)));
        // The logo must be the bitmap the image loader cached for the served image.
        idleUntil("the image", () -> shows(detail.findViewById(R.id.imageView_Logo), "goods2.png"));
    }

    /** 订购, the pay page, each pay SDK answering unpaid, and the result screen. */
    @Test
    public void orderOpensThePayPageAndAnUnpaidPaymentShowsTheResult() throws Exception {
        Intent payScreen = order("G002");
        // Each SDK gets a fresh pay screen from the same Intent, and both screens are destroyed at
        // the end of their pass.
        for (String sdk : new String[] {"wxPay", "wftPay"}) {
            ActivityController<OrderGoodsActivity> pay = open(OrderGoodsActivity.class, payScreen);
            WebView web = pay.get().findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            // The WebView must load the cashier page on the test server with the fixed query start
            // shown.
            assertTrue(url, url.startsWith("http://" + server.address() + "/hncatv/pay/cashier.html?clienttype=2&servicecode=ORDERPAY&"));
            // The page is fetched over HTTP to check its content and to read the pay parameters
            // the page embeds.
            String page = read(url);
            assertTrue(page, page.contains("影视VIP") && page.contains("待支付"));
            // The non-greedy group captures the object literal assigned to `var pay`, which is
            // then parsed as JSON.
            JsonObject js = JsonParser.parseString(find(page, "var pay = (\\{.*?\\});")).getAsJsonObject();

            // The page's buttons call payplatAPP; the SDK stand-in answers through WXPayEntryActivity.
            Object app = shadowOf(web).getJavascriptInterface("payplatAPP");
            if (sdk.equals("wxPay")) {
                // wxPay takes seven strings: the page's values plus the fixed package value
                // "Sign=WXPay". wftPay takes two.
                call(app, sdk, js.get("appId").getAsString(), js.get("partnerId").getAsString(), js.get("prepayId").getAsString(),
                        "Sign=WXPay", js.get("nonceStr").getAsString(), js.get("timeStamp").getAsString(), js.get("sign").getAsString());
            } else {
                call(app, sdk, js.get("appId").getAsString(), js.get("tokenId").getAsString());
            }
            // The SDK call answers by starting WXPayEntryActivity, whose Intent is opened as a
            // screen.
            Intent answer = nextStarted();
            assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
            ActivityController<WXPayEntryActivity> weixin = open(WXPayEntryActivity.class, answer);
            // The answer reaches the page as a "javascript:" URL, so the test waits for the last
            // loaded URL to change.
            idleUntil("appPayCallback", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
            assertEquals("javascript:appPayCallback('\\u002d2')", shadowOf(web).getLastLoadedUrl());

            // The page's appPayCallback('-2') reports "cancel" through jsObject.getMessage.
            call(shadowOf(web).getJavascriptInterface("jsObject"), "getMessage", "cancel", "-2");
            idleUntil("the result screen", () -> weixin.get().isFinishing());
            // The pay screen finishes with RESULT_OK and starts the result screen, which shows the
            // cancel text.
            assertTrue(pay.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pay.get()).getResultCode());
            OrderGoodsResultActivity result = start(OrderGoodsResultActivity.class, nextStarted());
            assertEquals("商品订购取消", ((TextView) result.findViewById(R.id.textView)).getText().toString());
            weixin.destroy();
            // Destroying both screens here lets `closeScreens` skip them, since it destroys only
            // screens not yet destroyed.
            pay.destroy();
        }
    }

    @Test
    public void goodsTheCardHoldsAreOrderedAgainOnlyAfterConfirming() {
        // The test's card already holds G001, so ordering it asks first in a dialog titled with
        // the already-ordered notice.
        GoodsDetailActivity detail = detail("G001");
        detail.findViewById(R.id.productdetal_ordering_btn).performClick();
        idleUntil("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "已订购提醒".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Nothing starts before the dialog is confirmed.
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        idleUntil("the pay screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(OrderGoodsActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void orderedProductsListTheUsersOrdersWithTheirState() {
        // Ordering G002 first leaves a pending order, which the list shows next to the card's
        // existing product.
        order("G002");
        HncatvActivity tabs = start(HncatvActivity.class, logIn("zhangsan", "123456"));
        tab(tabs, 0, "HomeFragment").findViewById(R.id.home_ydgyw).performClick();
        OrderListActivity orders = start(OrderListActivity.class, started(OrderListActivity.class));
        ListView rows = orders.findViewById(android.R.id.list);
        idleUntil("the orders", () -> rows.getAdapter().getCount() > 0);
        // Each order shows its name and state; the existing product also shows an end date.
        assertEquals("影视VIP\n待支付\n高清频道包\n2026-12-31\n正常\n", texts(rows));
    }

    @Test
    public void paymentRecordsListTheUsersPaymentsNewestFirst() {
        HncatvActivity tabs = start(HncatvActivity.class, logIn("zhangsan", "123456"));
        tab(tabs, 0, "HomeFragment").findViewById(R.id.home_jfjl).performClick();
        PaymentListActivity payments = start(PaymentListActivity.class, started(PaymentListActivity.class));
        ListView rows = payments.findViewById(android.R.id.list);
        idleUntil("the payments", () -> rows.getAdapter().getCount() > 0);
        // Payments are listed newest first, each with product, payment way, amount and time.
        assertEquals("高清频道包\n充值卡\n50.00元\n2024-06-18 16:40:00\n"
                + "数字电视基本包\n现金\n30.00元\n2024-04-22 09:05:00\n"
                + "数字电视基本包\n现金\n100.00元\n2024-03-05 10:12:00\n", texts(rows));
    }

    @Test
    public void serviceTabShowsItsBannerAndOpensItsEntriesOrTheLogin() {
        // Without a login, each of the three entries opens LoginActivity.
        HncatvActivity guest = start(HncatvActivity.class, new Intent());
        assertEntriesOpen(tab(guest, 2, "ServiceFragment"), LoginActivity.class, LoginActivity.class, LoginActivity.class);

        HncatvActivity tabs = start(HncatvActivity.class, logIn("zhangsan", "123456"));
        View tab = tab(tabs, 2, "ServiceFragment");
        idleUntil("the banner", () -> shows(tab.findViewById(R.id.ImageView_image), "banner4.png"));
        assertEntriesOpen(tab, OrderListActivity.class, PaymentListActivity.class, CaBalanceActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Switches the tab screen to a tab and returns its fragment's view once it is shown. */
    private static View tab(HncatvActivity tabs, int index, String tag) {
        ((TabHost) tabs.findViewById(R.id.tabHost)).setCurrentTab(index);
        // `setCurrentTab` switches the tab without a click; the fragment's view exists only after
        // it is added, hence the wait.
        idleUntil(tag, () -> {
            Fragment f = tabs.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getView().isShown();
        });
        return tabs.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The rows 已订购业务, 交费记录, 智能卡余额 (after the divider) open these screens. */
    @SafeVarargs
    private static void assertEntriesOpen(View tab, Class<? extends Activity>... screens) {
        ListView entries = tab.findViewById(R.id.service_lv);
        // One queued Intent is dropped first, so that the first entry's check reads the entry's
        // own start.
        nextStarted();
        for (int i = 0; i < screens.length; i++) {
            // Positions start at 1 because position 0 is the divider.
            entries.performItemClick(entries.getChildAt(i + 1), i + 1, i + 1);
            Intent next = nextStarted();
            assertNotNull("entry " + (i + 1), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** zhangsan's goods detail on his first card, started as the goods list starts it. */
    private static GoodsDetailActivity detail(String goodsid) {
        // The login stores zhangsan as the current user before the detail screen is built.
        logIn("zhangsan", "123456");
        GoodsDetailRequestInfo info = new GoodsDetailRequestInfo();
        info.setUserid("zhangsan");
        info.setCacard("8731000000000001");
        info.setAreaid("");
        info.setSubareaid("");
        info.setGoodsid(goodsid);
        info.setPagetag("3");
        GoodsDetailActivity detail = start(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailRequestInfo.class.getSimpleName(), info));
        // The detail counts as loaded once its list is shown.
        idleUntil("the detail", () -> detail.findViewById(android.R.id.list).isShown());
        return detail;
    }

    /** Orders goods on their detail; returns the pay screen it starts. */
    private static Intent order(String goodsid) {
        detail(goodsid).findViewById(R.id.productdetal_ordering_btn).performClick();
        Intent[] next = new Intent[1];
        idleUntil("the pay screen", () -> (next[0] = nextStarted()) != null);
        // A card that does not yet hold the goods goes straight to the pay screen, with no dialog.
        assertEquals(OrderGoodsActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static GoodsDetailRequestInfo detailOf(Intent intent) {
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return (GoodsDetailRequestInfo) intent.getSerializableExtra(GoodsDetailRequestInfo.class.getSimpleName());
    }

    /** Whether the image view shows the served image (the bitmap the image loader keeps for its URL). */
    private static boolean shows(ImageView view, String image) {
        String uri = "http://" + server.address() + "/hncatv/files/images/" + image;
        // The check holds only if the view is shown, holds a BitmapDrawable, and its bitmap is one
        // the loader cached for that URL.
        return view.isShown() && view.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static void call(Object target, String name, String... args) throws Exception {
        // The first public method with the name and the same number of parameters is invoked;
        // every argument is a String.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // The cast spreads the strings as separate arguments instead of passing one array.
                m.invoke(target, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The stream is closed by try-with-resources, and the bytes are decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The test fails when the pattern is absent; otherwise the first group is returned.
        assertTrue(regex, m.find());
        return m.group(1);
    }
}
