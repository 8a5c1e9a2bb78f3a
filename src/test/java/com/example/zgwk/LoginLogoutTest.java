/*
 * Robolectric tests of logging in and out against the store server, reading the saved login state
 * back from shared preferences through SpUtil. One test steps the login screen from empty fields
 * to a wrong and then a right password, then shows that the cart and me tabs open without another
 * login. Others cover login through the TLS tunnel, and a second login made elsewhere that
 * replaces the token so the cart reply clears it and asks for login. The last covers logout from
 * the settings screen after the category filter's reset. post sends form requests to the server
 * from outside the app.
 */
package com.example.zgwk;

import android.content.Intent;
import android.widget.TextView;

import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.classify.ClassifyFirstActivity;
import com.example.zgwk.userInfo.SettingActivity;
import com.example.zgwk.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.example.zgwk.StoreTestSupport.PASSWORD;
import static com.example.zgwk.StoreTestSupport.USER;
import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2 of "Account jobs work end to end": login (with the 4131 path) and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /**
     * Tests expect this value to be present, and empty when logged out.
     */
    private static String savedToken(MainActivity main) {
        return (String) new SpUtil(main).readDataFromSharedPreferences().get("token");
    }

    /** The next started activity's component, and that activity built from its intent. */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        // The shadow hands back each started intent once. If none was started, the failure names
        // the expected class instead of ending in a null pointer.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A request to the store server from outside the app (another phone, or the shop's page). */
    private static void post(String endpoint, String form) throws Exception {
        // A plain HttpURLConnection, so no app code takes part in the request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.store.example/p/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is written as UTF-8 and the stream closed before the status is read; any status
        // other than 200 fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The reply body is not needed; closing its stream ends the exchange.
        c.getInputStream().close();
    }

    @Test
    public void loginFromMeTabSavesUserAndTabsLoad() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu3).performClick();
        StoreTestSupport.idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        TextView name = login.findViewById(R.id.etUserName);
        TextView password = login.findViewById(R.id.etPassword);

        // The two empty-field checks happen on the screen, so their toasts are asserted at once;
        // the wrong password needs a server reply, hence the wait.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText(USER);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        password.setText("wrong123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the wrong-password reply", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login keeps the screen open and saves no token.
        assertTrue(!login.isFinishing() && savedToken(main).isEmpty());

        password.setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login shows as the login screen finishing, after which the entered phone
        // number is saved under tel.
        waitFor("login", login::isFinishing);
        assertEquals(USER, new SpUtil(main).readDataFromSharedPreferences().get("tel"));
        assertTrue(!savedToken(main).isEmpty());

        // Now the cart (with goods put in under the saved token) and the me tab open without a login.
        post("cart/add2ShopingCart", "token=" + savedToken(main) + "&shopId=1&goodsSkuId=1001&goodsCount=1");
        // The cart entry was added through the server with the saved token, so the cart tab lists
        // it without asking for a login.
        main.findViewById(R.id.ll_menu2).performClick();
        waitFor("the cart list", () -> texts(main).contains("北欧客厅吊灯"));
        main.findViewById(R.id.ll_menu3).performClick();
        StoreTestSupport.idle();
        assertTrue(texts(main).contains("设置中心"));
        // Neither tab started the login screen, because the saved token was accepted.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginGoesOverTls() {
        // Plain HTTP no longer reaches the store (it would go direct to www.store.example, a name that does
        // not resolve); only the TLS tunnel through the proxy does. The login screen closes once logged in.
        System.clearProperty("http.proxyHost");
        StoreTestSupport.login(USER, PASSWORD);
    }

    @Test
    public void loginElsewhereReplacesTokenAndCartAsksForLoginAgain() throws Exception {
        StoreTestSupport.login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String first = savedToken(main);
        // The same user logs in on another phone: the server replaces the token.
        post("login", "loginName=" + USER + "&loginPassword=" + PASSWORD + "&deviceType=Android");

        // The login just made from outside the app with the same credentials leaves the app's
        // saved token stale, so the cart tab's request meets the 4131 reply.
        main.findViewById(R.id.ll_menu2).performClick();
        // The app reacts to the 4131 reply by clearing its saved token, which is what the wait
        // watches for.
        waitFor("the 4131 reply", () -> savedToken(main).isEmpty());
        // Checked after the wait, to show a real token was replaced and not an empty one.
        assertTrue(!first.isEmpty());
        next(main, LoginActivity.class);
        assertEquals("检测到您的帐号已在其他手机登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAfterFilterResetClearsLoginAndShowsHomeTab() {
        StoreTestSupport.login(USER, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The category filter's reset clears the whole shared map.
        main.findViewById(R.id.ll_menu1).performClick();
        StoreTestSupport.idle();
        // rbCheck on the category tab starts the filter screen. MainActivity is then paused and
        // stopped, as it would be while covered.
        main.findViewById(R.id.rbCheck).performClick();
        controller.pause().stop();
        ClassifyFirstActivity filter = Robolectric.buildActivity(ClassifyFirstActivity.class,
                next(main, ClassifyFirstActivity.class)).setup().get();
        // The reset runs while MainActivity is stopped, and the filter is finished before
        // MainActivity comes back.
        filter.findViewById(R.id.btn_reset).performClick();
        filter.finish();
        // Restarting and resuming MainActivity brings it back to the foreground before the me tab
        // and settings are used.
        controller.restart().start().resume();
        main.findViewById(R.id.ll_menu3).performClick();
        StoreTestSupport.idle();
        main.findViewById(R.id.tvSet).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class)).setup().get();

        // Logout shows its toast, closes settings, leaves an empty token and selects the home tab,
        // and the settings text is no longer shown.
        setting.findViewById(R.id.btnLogOut).performClick();
        StoreTestSupport.idle();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        assertTrue(savedToken(main).isEmpty());
        assertTrue(main.findViewById(R.id.iv_menu_0).isSelected());
        assertTrue(!texts(main).contains("设置中心"));
        // The me tab asks for a login again.
        main.findViewById(R.id.ll_menu3).performClick();
        StoreTestSupport.idle();
        // next fails unless the me tab started the login screen.
        next(main, LoginActivity.class);
    }
}
