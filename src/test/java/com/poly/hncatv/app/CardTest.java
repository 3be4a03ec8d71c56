/*
 * Tests card handling: binding cards, the card list with its default and unbind, card balances,
 * and the card service password, all through the running tab screen. `tabs` logs a seed user in
 * and opens HncatvActivity, and `bindFromHome` together with `bind` or `addCard` drives
 * BindingCaActivity and returns the toast that answers. Each successful bind or default change
 * starts a reload Intent for the tab screen, which `assertReloadsTabs` checks. Because
 * `nextStarted` pops one Intent from a shared queue, each test takes off every started screen in
 * the order the clicks started them. Helpers call `idle()` after clicks so that queued main-thread
 * work has run before views are read.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.ModifySmartCardPwdActivity;
import com.poly.hncatv.app.activities.SearchGoodsActivity;
import com.poly.hncatv.app.beans.MineDetail;
import com.poly.hncatv.app.beans.ServiceDetail;
import com.poly.hncatv.app.fragments.CommodityFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-13: bind a card, the card list (default, unbind), card balances, change a card's service password. */
public class CardTest extends AppTestBase {

    @Test
    public void bindsACardFromTheCommodityTabAndRefusesAWrongPassword() {
        // lisi starts with no cards, so a tab screen with two home images and card-less behaviour
        // is expected.
        ActivityController<HncatvActivity> tabs = tabs("lisi", "654321");
        idleUntil("the home images", () -> homeImages(tabs.get()) == 2);
        clickTab(tabs.get(), 3);
        clickMeRow(tabs.get(), "智能卡绑定");
        // With no card, the binding row on the Me tab starts the binding screen and not the card
        // list.
        assertEquals(BindingCaActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickTab(tabs.get(), 1);
        // The Commodity tab also starts BindingCaActivity when the user has no card; this second
        // start is the one opened here.
        BindingCaActivity bind = openStarted(BindingCaActivity.class);

        // A five-digit password is refused with the six-digit rule message.
        assertEquals("智能卡密码必须为6位有效数字.", bind(bind, "8733000000000004", "44444"));
        assertEquals("绑定智能卡失败.", bind(bind, "8733000000000004", "333333"));
        // A failed bind starts no screen, so no reload is queued.
        assertNull(nextStarted());

        assertEquals("绑定智能卡成功.", bind(bind, "8733000000000004", "444444"));
        Intent reload = nextStarted();
        assertReloadsTabs(reload);
        // The reload Intent is delivered to the running tab screen with `newIntent`, as a started
        // activity with CLEAR_TOP would reach it.
        tabs.newIntent(reload);
        // The reloaded Home tab shows the images of the card's area; the Commodity tab and the card list open.
        idleUntil("the area's home images", () -> homeImages(tabs.get()) == 3);
        clickTab(tabs.get(), 1);
        // Now that lisi has a card, tab 1 switches in place: nothing starts and the current tab
        // tag is CommodityFragment.
        assertNull(nextStarted());
        assertEquals(CommodityFragment.class.getSimpleName(), ((TabHost) tabs.get().findViewById(R.id.tabHost)).getCurrentTabTag());
        clickTab(tabs.get(), 3);
        clickMeRow(tabs.get(), "智能卡绑定");
        // With a card bound, the same Me row opens DefaultCaActivity instead of the binding
        // screen.
        assertEquals(DefaultCaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bindingPastTheCardLimitIsRefused() {
        HncatvActivity tabs = tabs("zhangsan", "123456").get();
        // For example, "8731000000000003".substring(15) is "3", and repeating it six times gives
        // the password "333333".
        for (String card : new String[]{"8731000000000003", "8733000000000004", "8733000000000005"}) {
            // The seed's free cards have their last digit six times as password.
            addCard(tabs, card, card.substring(15).repeat(6));
        }
        // zhangsan's two seed cards plus three added make five, and a sixth bind is refused with
        // the limit message.
        assertEquals("超出智能卡绑定限额.", bind(bindFromHome(tabs), "8731000000000006", "666666"));
        assertNull(nextStarted());
    }

    @Test
    public void cardListSetsTheDefaultThatCardChoicesStartOnAndUnbindsACard() {
        HncatvActivity tabs = tabs("zhangsan", "123456").get();
        addCard(tabs, "8733000000000004", "444444");
        DefaultCaActivity list = cardList(tabs);
        // Rows are grouped by holder: each holder's name comes first and is followed by that
        // holder's card numbers.
        assertEquals("张三\n8731000000000001\n8731000000000002\n王五\n8733000000000004\n", rows(list));
        // The account's first card is the default until another is chosen.
        assertTrue(radio(list, "8731000000000001").isChecked());

        radio(list, "8733000000000004").performClick();
        // The radio buttons act as one choice across all holders' groups, so checking the third
        // card clears the first.
        assertFalse(radio(list, "8731000000000001").isChecked());
        list.findViewById(R.id.choosecalist_ok_btn).performClick();
        final Intent[] reload = new Intent[1];
        // The default is saved asynchronously, and its success starts the tab reload, which is
        // waited for here.
        idleUntil("the tabs", () -> (reload[0] = nextStarted()) != null);
        assertReloadsTabs(reload[0]);
        assertEquals("设置默认智能卡成功.", lastToast());

        list = cardList(tabs);
        assertTrue(radio(list, "8733000000000004").isChecked());
        assertFalse(radio(list, "8731000000000001").isChecked());
        // The card choices of the service password, Commodity tab and search start on the default, the third card.
        clickMeRow(tabs, "修改服务密码");
        // Each card spinner shows only the selected card, and here that is the default card,
        // "8733000000000004".
        assertEquals("8733000000000004\n", texts(openStarted(ModifySmartCardPwdActivity.class).findViewById(R.id.spinner)));
        clickTab(tabs, 1);
        assertEquals("8733000000000004\n", texts(tabs.findViewById(R.id.spinner)));
        clickTab(tabs, 0);
        tabs.findViewById(R.id.home_search).performClick();
        assertEquals("8733000000000004\n", texts(openStarted(SearchGoodsActivity.class).findViewById(R.id.spinner)));

        // 张三's row comes first: its unbind button unbinds the card chosen there.
        radio(list, "8731000000000001").performClick();
        // `list` now refers to the card list reopened at 465.
        list.findViewById(R.id.Button_Unbundling).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定要解绑智能卡 8731000000000001", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the unbinding", () -> "用户解绑智能卡成功.".equals(lastToast()));
        // After the success toast, the list's refresh still needs queued main-thread work to run.
        idle();
        String left = "张三\n8731000000000002\n王五\n8733000000000004\n";
        assertEquals(left, rows(list));
        list.findViewById(R.id.common_head_back).performClick();
        assertTrue(list.isFinishing());
        // Reopening the card list loads the rows again, so this shows that the unbind reached the
        // server and not only the screen.
        assertEquals(left, rows(cardList(tabs)));
    }

    @Test
    public void balancesShowEachHoldersCardsAndTotal() {
        HncatvActivity tabs = tabs("zhangsan", "123456").get();
        addCard(tabs, "8733000000000004", "444444");
        addCard(tabs, "8731000000000006", "666666");
        addCard(tabs, "8731000000000007", "777777");

        // The Home balance button starts CaBalanceActivity; that Intent is only checked, and the
        // screen is opened from the Service tab row.
        tabs.findViewById(R.id.home_znkye).performClick();
        assertEquals(CaBalanceActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickTab(tabs, 2);
        ListView services = tabs.findViewById(R.id.service_lv);
        services.performItemClick(null, position(services, "智能卡余额"), 0);
        CaBalanceActivity balance = openStarted(CaBalanceActivity.class);
        // The list container becomes visible once the balances have loaded.
        idleUntil("the balances", () -> balance.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        idle();
        // Each holder block lists cards and then a sum; for example, 58.5 + 20.0 gives the total
        // "78.5元".
        assertEquals("用户：\n张三\n智能卡号：\n8731000000000001\n余额：\n58.5元\n智能卡号：\n8731000000000002\n余额：\n20.0元\n余额合计：\n78.5元\n"
                + "用户：\n王五\n智能卡号：\n8733000000000004\n余额：\n35.0元\n余额合计：\n35.0元\n",
                texts(balance.findViewById(android.R.id.list)));
        // Below them, 李四's cards of 0.1 and 0.2 add up to 0.3 exactly.
        ListView list = balance.findViewById(android.R.id.list);
        // The third holder's row view is built straight from the adapter at position 2.
        assertEquals("用户：\n李四\n智能卡号：\n8731000000000006\n余额：\n0.1元\n智能卡号：\n8731000000000007\n余额：\n0.2元\n余额合计：\n0.3元\n",
                texts(list.getAdapter().getView(2, null, list)));
    }

    @Test
    public void changesACardsServicePasswordThatThenBinds() {
        HncatvActivity tabs = tabs("zhangsan", "123456").get();
        clickTab(tabs, 3);
        clickMeRow(tabs, "修改服务密码");
        ModifySmartCardPwdActivity modify = openStarted(ModifySmartCardPwdActivity.class);
        Spinner cards = modify.findViewById(R.id.spinner);
        // zhangsan has two seed cards; selecting position 1 and idling lets the spinner show the
        // second card.
        assertEquals(2, cards.getCount());
        cards.setSelection(1);
        idle();
        assertEquals("8731000000000002\n", texts(cards));

        assertEquals("输入密码不一致.", changeCardPwd(modify, "222222", "123123", "321321"));
        // A wrong current password is refused and leaves the screen open.
        assertEquals("修改密码失败.", changeCardPwd(modify, "000000", "123123", "123123"));
        assertFalse(modify.isFinishing());
        assertEquals("修改密码成功.", changeCardPwd(modify, "222222", "123123", "123123"));
        assertTrue(modify.isFinishing());

        // The session ends: the first request finds it ended, the next logs in again with the kept login.
        server.expireTokens();
        BindingCaActivity bind = bindFromHome(tabs);
        // The first bind after expiry fails because the session has ended. The retry logs in again
        // with the kept login and binds with the changed password "123123", which proves the
        // change.
        assertEquals("绑定智能卡失败.", bind(bind, "8731000000000002", "123123"));
        assertEquals("绑定智能卡成功.", bind(bind, "8731000000000002", "123123"));
        assertReloadsTabs(nextStarted());
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<HncatvActivity> tabs(String user, String pwd) {
        // `open` returns the controller so that a test can deliver later reload Intents with
        // `newIntent`; `idle()` lets the screen's first tasks run.
        ActivityController<HncatvActivity> tabs = open(HncatvActivity.class, logIn(user, pwd));
        idle();
        return tabs;
    }

    private static int homeImages(HncatvActivity tabs) {
        ViewPager pager = tabs.findViewById(R.id.home_pager);
        // Returns 0 while the Home pager is not yet built.
        return pager == null ? 0 : pager.getAdapter().getCount();
    }

    private static void idle() {
        // Runs the main-thread tasks that are already due, without waiting for network answers as
        // `idleUntil` does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickTab(HncatvActivity tabs, int index) {
        ((TabHost) tabs.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    private static <T extends Activity> T openStarted(Class<T> type) {
        // `started` checks the class of the next queued Intent before the screen is built from it.
        T activity = start(type, started(type));
        idle();
        return activity;
    }

    private static void assertReloadsTabs(Intent intent) {
        assertEquals(HncatvActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("replaceHomeFragment", intent.getStringExtra("HncatvActivity"));
        // Checks that the CLEAR_TOP bit is set, whatever other flags the Intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static BindingCaActivity bindFromHome(HncatvActivity tabs) {
        clickTab(tabs, 0);
        tabs.findViewById(R.id.home_znkbd).performClick();
        return openStarted(BindingCaActivity.class);
    }

    private static void addCard(HncatvActivity tabs, String card, String pwd) {
        assertEquals("绑定智能卡成功.", bind(bindFromHome(tabs), card, pwd));
        // Each successful bind queues a tab reload, which must be taken off here so that later
        // `nextStarted` calls see their own screens.
        assertReloadsTabs(nextStarted());
    }

    /** Types the card and its password, clicks OK and returns the toast that answers. */
    private static String bind(BindingCaActivity bind, String card, String pwd) {
        type(bind, R.id.EditText_smartCardCode, card);
        type(bind, R.id.EditText_bossPassword, pwd);
        // The answer is whatever toast appears after the click, whether the check ran locally or
        // on the server.
        return clickAndWaitForToast(bind.findViewById(R.id.Button_OK));
    }

    private static String changeCardPwd(ModifySmartCardPwdActivity modify, String old, String pwd, String again) {
        type(modify, R.id.changepass_nowpass_et, old);
        type(modify, R.id.changepass_newpass_et, pwd);
        type(modify, R.id.changepass_aginpass_et, again);
        return clickAndWaitForToast(modify.findViewById(R.id.changepass_ok_btn));
    }

    private static String clickAndWaitForToast(View button) {
        // The toast count is read before the click, so an earlier toast with the same text is not
        // taken as this answer.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        idleUntil("the answer", () -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    private static DefaultCaActivity cardList(HncatvActivity tabs) {
        clickTab(tabs, 3);
        clickMeRow(tabs, "智能卡绑定");
        DefaultCaActivity list = openStarted(DefaultCaActivity.class);
        idleUntil("the card list", () -> list.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        // One more idle lets the list's rows lay out after the container is shown.
        idle();
        return list;
    }

    private static void clickMeRow(HncatvActivity tabs, String name) {
        ListView rows = tabs.findViewById(R.id.me_lv);
        // The click uses a null view and id 0; only the position found by name matters to the
        // screens.
        rows.performItemClick(null, position(rows, name), 0);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows are `MineDetail` on the Me tab and `ServiceDetail` on the Service tab; any
            // other item type throws ClassCastException.
            String itemName = item instanceof MineDetail ? ((MineDetail) item).getName() : ((ServiceDetail) item).getName();
            if (name.equals(itemName)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The holders and their card numbers as the card list shows them. */
    private static String rows(DefaultCaActivity list) {
        // Each row's unbind button text is removed so that only holder names and card numbers
        // remain.
        return texts(list.findViewById(android.R.id.list)).replace("解绑\n", "");
    }

    private static RadioButton radio(Activity activity, String card) {
        RadioButton found = findRadio(activity.findViewById(android.R.id.list), card);
        if (found == null) {
            throw new AssertionError("no card " + card);
        }
        return found;
    }

    private static RadioButton findRadio(View view, String card) {
        // Only visible radio buttons whose text equals the card number match; the search is
        // depth-first, so the first match in layout order wins.
        if (view instanceof RadioButton && view.getVisibility() == View.VISIBLE && card.contentEquals(((RadioButton) view).getText())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = findRadio(((ViewGroup) view).getChildAt(i), card);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
