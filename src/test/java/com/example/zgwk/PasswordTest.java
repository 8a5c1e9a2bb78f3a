/*
 * Runs both password flows against the server started before each test. Finding a password goes
 * from the login screen to entering the phone, answering the image captcha, typing the SMS code
 * the server recorded, and setting a new password. Changing it goes from the main screen's menu 3
 * tab through settings. It first checks the on-device mismatch and format errors and the server's
 * wrong-old-password refusal, then makes a valid change. Both flows end by logging in with the new
 * password and showing that the old one is refused.
 */
package com.example.zgwk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.userInfo.FindPasswordActivity;
import com.example.zgwk.userInfo.RePswActivity;
import com.example.zgwk.userInfo.SetNewPswActivity;
import com.example.zgwk.userInfo.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.zgwk.StoreTestSupport.PASSWORD;
import static com.example.zgwk.StoreTestSupport.USER;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5 of "Account jobs work end to end": find password and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Kept so that tests can read the SMS code the server issued for a phone.
     */
    private StoreServer server;

    @Before
    public void setUp() {
        server = StoreTestSupport.startServer();
    }

    /**
     * Takes the activity that the given screen started and checks its class. Each screen is then
     * built from that intent so that its extras reach the next screen.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logging in fails with the server's message and leaves the login screen open. */
    private static void assertLoginRefused(String user, String password) {
        // Builds a fresh login screen each time, so the state of earlier screens cannot affect the
        // check.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The refusal arrives asynchronously, so the test polls for the toast instead of checking
        // right after the click. The screen staying open shows that no login succeeded.
        waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void findPasswordSetsNewOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvFindPassWord).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                next(login, FindPasswordActivity.class)).setup().get();
        ((TextView) find.findViewById(R.id.etFindPhone)).setText(USER);
        // The code button first shows an image-captcha dialog, and the request goes out only after
        // the captcha is answered. The button becoming disabled is the sign that the code was
        // sent.
        find.findViewById(R.id.btnGetFindCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StoreTestSupport.answerCaptcha(dialog);
        waitFor("the SMS code", () -> !find.findViewById(R.id.btnGetFindCode).isEnabled());
        ((TextView) find.findViewById(R.id.etFindCode)).setText(server.smsCodeFor(USER));
        find.findViewById(R.id.btnNext).performClick();
        // Peeks rather than takes, so the started intent stays for next() to take and check.
        waitFor("the next screen", () -> shadowOf(find).peekNextStartedActivity() != null);

        SetNewPswActivity set = Robolectric.buildActivity(SetNewPswActivity.class,
                next(find, SetNewPswActivity.class)).setup().get();
        ((TextView) set.findViewById(R.id.etNewPsw11)).setText("found2024");
        ((TextView) set.findViewById(R.id.etConfirmNewPsw11)).setText("found2024");
        set.findViewById(R.id.btnComplete).performClick();
        // The screen finishes once the server accepts the new password, and it then starts the
        // login screen.
        waitFor("the new password", set::isFinishing);
        assertEquals("密码更新成功", ShadowToast.getTextOfLatestToast());
        next(set, LoginActivity.class);

        // Logging in with the new password must succeed and the old one must now be refused, which
        // shows the server changed it.
        StoreTestSupport.login(USER, "found2024");
        assertLoginRefused(USER, PASSWORD);
    }

    @Test
    public void changePasswordFromSettings() {
        StoreTestSupport.login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu 3 holds the settings entry, and idling lets the tab switch finish before tvSet is
        // clicked.
        main.findViewById(R.id.ll_menu3).performClick();
        StoreTestSupport.idle();
        main.findViewById(R.id.tvSet).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                next(main, SettingActivity.class)).setup().get();
        setting.findViewById(R.id.tvSetPassword).performClick();
        RePswActivity re = Robolectric.buildActivity(RePswActivity.class,
                next(setting, RePswActivity.class)).setup().get();
        TextView old = re.findViewById(R.id.etOldPsw);
        TextView fresh = re.findViewById(R.id.etNewPsw);
        TextView confirm = re.findViewById(R.id.etConfirmNewPsw);

        old.setText(PASSWORD);
        fresh.setText("changed99");
        // The confirmation differs from the new password. This is caught on the device without any
        // request, so the toast is checked at once.
        confirm.setText("changed98");
        re.findViewById(R.id.btnRestore).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A password of digits only breaks the letters-and-digits format rule, which is again
        // caught before any request.
        fresh.setText("12345678");
        confirm.setText("12345678");
        re.findViewById(R.id.btnRestore).performClick();
        assertEquals("密码由6-20位的字母、数字组合", ShadowToast.getTextOfLatestToast());
        // The new password is well formed but the old one is wrong, and only the server can refuse
        // that, so the toast is awaited.
        old.setText("wrongold1");
        fresh.setText("changed99");
        confirm.setText("changed99");
        re.findViewById(R.id.btnRestore).performClick();
        waitFor("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With the right old password back and changed99 still in both new fields, the change
        // succeeds.
        old.setText(PASSWORD);
        re.findViewById(R.id.btnRestore).performClick();
        waitFor("the change", re::isFinishing);
        assertEquals("密码更新成功", ShadowToast.getTextOfLatestToast());
        next(re, LoginActivity.class);
        StoreTestSupport.login(USER, "changed99");
        assertLoginRefused(USER, PASSWORD);
    }
}
