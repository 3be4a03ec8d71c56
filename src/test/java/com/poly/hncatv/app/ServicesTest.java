/*
 * Runs three library services (device registration, login and app upgrade) against the stub server
 * and checks the Message each one posts to a main-looper Handler, along with the state the util
 * classes keep afterwards. The handler copies every message it gets into received. next() idles
 * the looper until one more message has arrived and returns it. So each service call needs exactly
 * one next() before the following call, or that call's result would be read as the earlier one's.
 */
package com.poly.hncatv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.poly.hncatv.app.InterfaceService.AppUpgradeService;
import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.InterfaceService.LoginService;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The library layer's services against the server stand-in: what their Handlers receive. */
public class ServicesTest extends AppTestBase {
    /**
     * The Robolectric application, used to build the services and to read the version name and OS
     * type for the requests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles a Message after handleMessage returns, which would clear its
            // what and obj, so a copy is kept instead of msg itself.
            received.add(Message.obtain(msg));
        }
    };

    private Message next() {
        // The size is captured first so that the wait compares against it: with 1 message already
        // received, it waits for a second and returns index 1.
        int count = received.size();
        idleUntil("the handler's message", () -> received.size() > count);
        return received.get(count);
    }

    @Test
    public void deviceRegKeepsItsDidWhenRegisteredAgain() {
        // A first registration must report success and leave a did that starts with "HN".
        new DeviceRegService(context, handler).deviceReg();
        assertEquals(DeviceRegService.DEVICEREG_10000101, next().what);
        String did = DeviceRegResponseInfoUtils.getDid();
        assertTrue(did, did.startsWith("HN"));
        // The stand-in answers "already registered" (10000102) with the same did; the service reports it as registered.
        new DeviceRegService(context, handler).deviceReg();
        assertEquals(DeviceRegService.DEVICEREG_10000101, next().what);
        // The did is the same string, so the second reply did not change the stored registration.
        assertEquals(did, DeviceRegResponseInfoUtils.getDid());
    }

    /** A wrong password gets 40000402 and keeps no user; the right one 10000401, a user without cards 10000402. */
    @Test
    public void loginKeepsTheUserOnlyForTheRightPassword() {
        // "000000" is the wrong password; an empty token shows that nothing was stored for the
        // user.
        new LoginService(context, login("zhangsan", "000000"), handler).login();
        assertEquals(LoginService.LOGIN_40000402, next().what);
        assertEquals("", HncatvUserUtils.getToken());

        // A success stores both the userid and a non-empty token.
        new LoginService(context, login("zhangsan", "123456"), handler).login();
        assertEquals(LoginService.LOGIN_10000401, next().what);
        assertEquals("zhangsan", HncatvUserUtils.getUserid());
        assertTrue(HncatvUserUtils.getToken().length() > 0);

        new LoginService(context, login("lisi", "654321"), handler).login();
        assertEquals(LoginService.LOGIN_10000402, next().what);
        // The stored userid is now lisi, so a later login replaces the earlier user.
        assertEquals("lisi", HncatvUserUtils.getUserid());
    }

    /** The app's own version is up to date; a newer package is compatible (with its url and size) or forced. */
    @Test
    public void appUpgradeReportsUpToDateCompatibleAndForced() {
        // The base class resets the server before each test, so this first check runs against its
        // default upgrade state.
        new AppUpgradeService(context, upgrade(), handler).appupgrade();
        assertEquals(AppUpgradeService.APPUPGRADE_10000201, next().what);

        server.setUpgrade("1.1", false);
        new AppUpgradeService(context, upgrade(), handler).appupgrade();
        Message compatible = next();
        assertEquals(AppUpgradeService.APPUPGRADE_10000202, compatible.what);
        // In the compatible case obj carries the parsed AppUpgradeResponseInfo.
        AppUpgradeResponseInfo info = (AppUpgradeResponseInfo) compatible.obj;
        assertEquals("1.1", info.getAppvsn());
        assertTrue(info.getUrl(), info.getUrl().endsWith("/files/packages/hncatv.apk"));
        // appsize is text; a non-numeric value throws NumberFormatException and fails the test.
        assertTrue(Integer.parseInt(info.getAppsize()) > 0);

        server.setUpgrade("2.0", true);
        new AppUpgradeService(context, upgrade(), handler).appupgrade();
        assertEquals(AppUpgradeService.APPUPGRADE_10000203, next().what);
    }

    /**
     * Builds the request the way the app does, sending the MD5 digest of the password rather than
     * the password itself.
     */
    private LoginRequestInfo login(String userid, String password) {
        LoginRequestInfo info = new LoginRequestInfo();
        info.setAppvsn(SteelApplicationUtil.getAppVersionName(context));
        info.setOstype(HncatvRequestParamUtils.getOstype(context));
        info.setUserid(userid);
        info.setUserpwd(SteelApplicationUtil.getMd5Digest(password));
        return info;
    }

    /**
     * An upgrade check sends only the OS type and the app's version name.
     */
    private AppUpgradeRequestInfo upgrade() {
        AppUpgradeRequestInfo info = new AppUpgradeRequestInfo();
        info.setOstype(HncatvRequestParamUtils.getOstype(context));
        info.setAppvsn(SteelApplicationUtil.getAppVersionName(context));
        return info;
    }
}
