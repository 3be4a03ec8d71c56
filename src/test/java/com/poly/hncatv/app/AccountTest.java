/*
 * Drives the app's account screens through Robolectric against the test server and checks both the
 * screens and the user state that `HncatvUserUtils` keeps. Every test starts screens with `start`,
 * types into fields with `type`, clicks, and then waits with `idleUntil` for a toast or a started
 * Intent, because the answers arrive asynchronously. `started` and `nextStarted` read the app's
 * queue of started activities, so each call takes one entry and the order of checks matters.
 * `server` is reset before each test, so each test begins from the server's seed accounts and
 * cards.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.poly.hncatv.app.activities.ForgetPasswordActivity;
import com.poly.hncatv.app.activities.HncatvActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.activities.RegisterActivity;
import com.poly.hncatv.app.activities.ResetPwdActivity;
import com.poly.hncatv.app.activities.UserInfoActivity;
import com.poly.hncatv.app.beans.MineDetail;
import com.poly.hncatv.app.enums.MineType;
import com.poly.hncatv.app.fragments.HomeFragment;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import org.junit.Test;


/** Jobs 6-9 and 22: log in, register, forgot password, change password, user info. */
public class AccountTest extends AppTestBase {
    @Test
    public void logInFromTheTabsKeepsTheUser() {
        HncatvActivity tabs = tabs(new Intent());
        // The message poll and the Home tab log in anonymously by themselves.
        idleUntil("the anonymous login", () -> "anonymous".equals(HncatvUserUtils.getUserid())
                && HncatvUserUtils.isCommonUserLogin());
        // The Home fragment is looked up by its tag; the test waits for its home info so the Home
        // tab's own request has answered before the login tab is clicked.
        HomeFragment home = (HomeFragment) tabs.getFragmentManager().findFragmentByTag("HomeFragment");
        idleUntil("the home images", () -> home.getHomeinfoObject() != null);

        // Tab 1 while only the anonymous user is logged in does not switch tabs; it starts
        // LoginActivity, which the next line takes off the queue.
        tab(tabs, 1).performClick();
        started(LoginActivity.class);
        // `logIn` opens a fresh LoginActivity and returns the Intent that the successful login
        // starts.
        Intent next = logIn("zhangsan", "123456");
        assertEquals(HncatvActivity.class.getName(), next.getComponent().getClassName());
        // The extra named "HncatvActivity" with "replaceHomeFragment" is how the login asks the
        // tab screen to rebuild its Home tab.
        assertEquals("replaceHomeFragment", next.getStringExtra("HncatvActivity"));

        // The user is kept in the app's file: drop the one in memory and read it back.
        HncatvApplication.getApplication().setUser(null);
        assertEquals("zhangsan", HncatvUserUtils.getUserid());
        assertTrue(HncatvUserUtils.isRealUserLogin());
        // The default card reported after the reload is the account's first seed card.
        assertEquals("8731000000000001", HncatvUserUtils.getDefaultCacard());
    }

    @Test
    public void wrongPasswordIsRefusedAndAUserWithoutCardLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_username_et, "zhangsan");
        type(login, R.id.login_password_et, "999999");
        login.findViewById(R.id.login_ok_btn).performClick();
        // A wrong password only shows the refusal toast: the next lines check that no screen
        // starts and that the token stays an empty string.
        idleUntil("the refusal", () -> "用户名或密码错误.".equals(lastToast()));
        assertNull(nextStarted());
        assertEquals("", HncatvUserUtils.getToken());

        Intent next = logIn("lisi", "654321");
        assertEquals(HncatvActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(HncatvUserUtils.isRealUserLogin());
        // An account with no cards still logs in, and its card list size is zero.
        assertEquals(0, HncatvUserUtils.getCacardListSize());
    }

    @Test
    public void registerWithAnSmsCode() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_login_register).performClick();
        // The register link's Intent is taken from the queue, which also checks its class, and is
        // used to build the real RegisterActivity.
        RegisterActivity register = start(RegisterActivity.class, started(RegisterActivity.class));

        type(register, R.id.findpassword_phones_editext, "13900001111");
        register.findViewById(R.id.findpassword_send_smscode_btn).performClick();
        idleUntil("the SMS code", () -> "获取短信验证码成功.".equals(lastToast()));
        // The server records the code it sent for each phone number, so the test reads back the
        // code the app asked for.
        String code = server.lastSmsCode("13900001111");
        assertNotNull(code);

        // A user id that already exists is refused even with the right code.
        fillRegistration(register, "zhangsan", code);
        register.findViewById(R.id.findpassword_ok_btn).performClick();
        idleUntil("the taken user id", () -> "该用户名已经注册.".equals(lastToast()));

        // This picks a code that is sure to differ from the real one: if the real code is
        // "000000", "111111" is sent, otherwise "000000".
        fillRegistration(register, "wangwu", code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.findpassword_ok_btn).performClick();
        idleUntil("the wrong code", () -> "用户注册失败.".equals(lastToast()));

        fillRegistration(register, "wangwu", code);
        register.findViewById(R.id.findpassword_ok_btn).performClick();
        idleUntil("the registration", () -> "用户注册成功.".equals(lastToast()));
        // After a successful registration the tab screen starts and the new user is already stored
        // as the current user.
        started(HncatvActivity.class);
        assertEquals("wangwu", HncatvUserUtils.getUserid());

        // `fillRegistration` always sets the password "abc12345", so logging in with it proves
        // that the registered password was saved.
        assertEquals(HncatvActivity.class.getName(), logIn("wangwu", "abc12345").getComponent().getClassName());
    }

    @Test
    public void resetTheForgottenPasswordBySmsCode() {
        // `forgotPassword` passes the id of the SMS option's view, so the reset screen opens on
        // the SMS way.
        ResetPwdActivity reset = forgotPassword(R.id.sms_verification);
        type(reset, R.id.findpassword_phones_editext, "13800138001");
        reset.findViewById(R.id.findpassword_send_smscode_btn).performClick();
        idleUntil("the SMS code", () -> "获取短信验证码成功.".equals(lastToast()));

        // The user id goes into the field with suffix _02, and the code read back from the server
        // goes into the next field.
        type(reset, R.id.findpassword_smscode_editext_02, "zhangsan");
        type(reset, R.id.findpassword_smscode_editext, server.lastSmsCode("13800138001"));
        type(reset, R.id.findpassword_password_editext, "newpass1");
        type(reset, R.id.findpassword_aginpassword_editext, "newpass1");
        reset.findViewById(R.id.findpassword_ok_btn).performClick();
        idleUntil("the reset", () -> "重置密码成功.".equals(lastToast()));
        // A successful reset sends the user to the login screen.
        started(LoginActivity.class);

        assertEquals(HncatvActivity.class.getName(), logIn("zhangsan", "newpass1").getComponent().getClassName());
        assertEquals("zhangsan", HncatvUserUtils.getUserid());
    }

    @Test
    public void resetTheForgottenPasswordBySecurityQuestion() {
        // The security-question way uses its own set of fields and its own OK button, which have
        // suffixes _03, _04 and _02.
        ResetPwdActivity reset = forgotPassword(R.id.security_question);
        type(reset, R.id.findpassword_smscode_editext_03, "lisi");
        type(reset, R.id.editText, "我的小学?");
        // The first answer is refused; at 130 the answer is replaced and the same form is sent
        // again.
        type(reset, R.id.findpassword_smscode_editext_04, "实验");
        type(reset, R.id.findpassword_password_editext_02, "newpass2");
        type(reset, R.id.findpassword_aginpassword_editext_02, "newpass2");
        reset.findViewById(R.id.findpassword_ok_btn_02).performClick();
        idleUntil("the wrong answer", () -> "重置密码失败.".equals(lastToast()));

        type(reset, R.id.findpassword_smscode_editext_04, "育才");
        reset.findViewById(R.id.findpassword_ok_btn_02).performClick();
        idleUntil("the reset", () -> "重置密码成功.".equals(lastToast()));
        started(LoginActivity.class);

        assertEquals(HncatvActivity.class.getName(), logIn("lisi", "newpass2").getComponent().getClassName());
        assertEquals("lisi", HncatvUserUtils.getUserid());
    }

    @Test
    public void changeTheLoginPasswordFromTheHomeAndMeTabs() {
        HncatvActivity tabs = tabs(logIn("zhangsan", "123456"));
        // The change-password entry is reached both from a Home button and from the Me tab row;
        // both start ModifyPwdActivity.
        tabs.findViewById(R.id.home_xgdlmm).performClick();
        Intent fromHome = started(ModifyPwdActivity.class);
        meRow(tabs, MineType.changePassword);
        started(ModifyPwdActivity.class);

        // The screen is built from the Intent started by the Home button; the Me tab's Intent was
        // only checked.
        ModifyPwdActivity modify = start(ModifyPwdActivity.class, fromHome);
        type(modify, R.id.changepass_nowpass_et, "000000");
        type(modify, R.id.changepass_newpass_et, "changed1");
        type(modify, R.id.changepass_aginpass_et, "changed1");
        modify.findViewById(R.id.changepass_ok_btn).performClick();
        idleUntil("the refusal", () -> "修改密码失败.".equals(lastToast()));
        // A refused change keeps the screen open, while a successful one finishes it.
        assertFalse(modify.isFinishing());

        type(modify, R.id.changepass_nowpass_et, "123456");
        modify.findViewById(R.id.changepass_ok_btn).performClick();
        idleUntil("the change", () -> "修改密码成功.".equals(lastToast()));
        assertTrue(modify.isFinishing());

        // When the session ends, the screens log in again with the kept password: the new one.
        server.expireTokens();
        meRow(tabs, MineType.userinfo);
        UserInfoActivity info = start(UserInfoActivity.class, started(UserInfoActivity.class));
        // The first request after the tokens expire finds the session ended and clears the stored
        // token.
        idleUntil("the ended session", () -> HncatvUserUtils.getToken().isEmpty());
        // A refresh then sends again, which logs in with the kept password, now "changed1". The
        // holder records only arrive if that login works.
        info.onRefresh();
        ListView list = info.findViewById(android.R.id.list);
        idleUntil("the holder records", () -> list.getAdapter().getCount() > 0);

        // Logging in again by hand with "changed1" confirms that the server holds the new
        // password.
        assertEquals(HncatvActivity.class.getName(), logIn("zhangsan", "changed1").getComponent().getClassName());
    }

    @Test
    public void userInfoShowsTheHoldersOfTheUsersCards() {
        HncatvActivity tabs = tabs(logIn("zhangsan", "123456"));
        meRow(tabs, MineType.userinfo);
        UserInfoActivity info = start(UserInfoActivity.class, started(UserInfoActivity.class));
        ListView list = info.findViewById(android.R.id.list);
        idleUntil("the holder records", () -> list.getAdapter().getCount() > 0);
        // zhangsan's two seed cards belong to one holder, so the list has a single row; its text
        // is collected from a freshly built row view.
        assertEquals(1, list.getAdapter().getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("张三") && row.contains("430102198001010011") && row.contains("13800138001")
                && row.contains("长沙市芙蓉区五一大道1号") && row.contains("2030-12-31"));
    }

    // ------------------------------------------------------------------ helpers

    private HncatvActivity tabs(Intent intent) {
        return start(HncatvActivity.class, intent);
    }

    private static View tab(HncatvActivity tabs, int index) {
        // Finds the tab widget's child view at `index`, which is the view a user would tap.
        return ((TabHost) tabs.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(index);
    }

    /** Opens the Me tab and clicks its row of the given type. */
    private static void meRow(HncatvActivity tabs, MineType type) {
        // Tab 3 is the Me tab. Its list exists only after the looper has run the fragment's setup,
        // hence the wait.
        tab(tabs, 3).performClick();
        idleUntil("the Me tab", () -> tabs.findViewById(R.id.me_lv) != null);
        ListView rows = tabs.findViewById(R.id.me_lv);
        // Rows are matched by their `MineType` and not by position, so reordering the rows does
        // not break the lookup.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MineDetail) rows.getAdapter().getItem(i)).getType() == type) {
                // The click passes `i` as both position and id.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        // Fails the test when the Me tab has no row of that type.
        throw new AssertionError("no row " + type);
    }

    /** LoginActivity's link, then the chosen way in ForgetPasswordActivity. */
    private static ResetPwdActivity forgotPassword(int way) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_login_forgetpassword).performClick();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class));
        // `way` is the view id of one of ForgetPasswordActivity's options; its click must start
        // ResetPwdActivity.
        forget.findViewById(way).performClick();
        return start(ResetPwdActivity.class, started(ResetPwdActivity.class));
    }

    private static void fillRegistration(RegisterActivity register, String userid, String code) {
        // The same name, password, question and answer are typed each time, so calls from a test
        // differ only in user id and SMS code.
        type(register, R.id.findpassword_smscode_editext_03, userid);
        type(register, R.id.findpassword_password_editext, "abc12345");
        type(register, R.id.findpassword_aginpassword_editext, "abc12345");
        type(register, R.id.findpassword_smscode_editext_02, "王五");
        type(register, R.id.findpassword_smscode_editext, code);
        type(register, R.id.editText, "我的小学?");
        type(register, R.id.findpassword_smscode_editext_04, "实验");
    }
}
