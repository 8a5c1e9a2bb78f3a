/*
 * Tests changing the bound phone. The old phone is verified with an SMS code, then the new phone
 * is confirmed with its own code, and after that the new number works as the login name. Each code
 * request goes through the captcha dialog, and the code is read back from the server. A second
 * test checks that a malformed new number is rejected on the device before any captcha appears.
 */
package com.example.zgwk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.userInfo.AlterPhoneActivity;
import com.example.zgwk.userInfo.ConfirmNewPhoneActivity;
import com.example.zgwk.userInfo.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest {
    /**
     * This is the number the account moves to, and it must pass the app's phone check, unlike
     * 12345678901 below.
     */
    private static final String NEW_PHONE = "13700000009";
    private StoreServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    /**
     * Takes the activity the given screen started, checks its class, and builds it from that
     * intent so that its extras arrive.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the code button, answers the image captcha the server drew and waits for the SMS to tel. */
    private void requestSmsCode(Activity screen, int buttonId, String tel) {
        screen.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        answerCaptcha(dialog);
        // The button is disabled once the request succeeds, so this wait ends only after the
        // server has issued the code.
        waitFor("sms code sent", () -> !screen.findViewById(buttonId).isEnabled());
        assertNotNull(server.smsCodeFor(tel));
    }

    @Test
    public void changedPhoneBecomesTheLoginName() {
        login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu3).performClick();
        idle();
        main.findViewById(R.id.tvSet).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        setting.findViewById(R.id.tvSetPhone).performClick();
        AlterPhoneActivity alter = follow(setting, AlterPhoneActivity.class);
        // The old-phone field is filled in advance with the logged-in user's phone.
        assertEquals(USER, ((TextView) alter.findViewById(R.id.etOldTel)).getText().toString());

        requestSmsCode(alter, R.id.btnGetFindCode11, USER);
        ((TextView) alter.findViewById(R.id.etFindCode11)).setText(server.smsCodeFor(USER));
        alter.findViewById(R.id.btnNext11).performClick();
        // The old-phone screen finishes after its code is verified, and it then starts the
        // confirmation screen.
        waitFor("old phone verified", alter::isFinishing);
        ConfirmNewPhoneActivity confirm = follow(alter, ConfirmNewPhoneActivity.class);

        ((TextView) confirm.findViewById(R.id.etFindPhone00)).setText(NEW_PHONE);
        requestSmsCode(confirm, R.id.btnGetFindCode00, NEW_PHONE);
        ((TextView) confirm.findViewById(R.id.etFindCode00)).setText(server.smsCodeFor(NEW_PHONE));
        confirm.findViewById(R.id.btnNext00).performClick();
        waitFor("new phone confirmed", confirm::isFinishing);

        // The app now shows the new phone as the bound one, and it is the account's login name.
        AlterPhoneActivity again = Robolectric.buildActivity(AlterPhoneActivity.class).setup().get();
        assertEquals(NEW_PHONE, ((TextView) again.findViewById(R.id.etOldTel)).getText().toString());
        // Logging in with the new number and the unchanged password shows that the account's login
        // name moved.
        login(NEW_PHONE, PASSWORD);
    }

    @Test
    public void malformedNewPhoneGetsNoCode() {
        login(USER, PASSWORD);
        ConfirmNewPhoneActivity confirm = Robolectric.buildActivity(ConfirmNewPhoneActivity.class).setup().get();
        ((TextView) confirm.findViewById(R.id.etFindPhone00)).setText("12345678901");
        confirm.findViewById(R.id.btnGetFindCode00).performClick();
        // The number is checked on the device before any request, so the toast is checked right
        // away.
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse("no captcha dialog", latest != null && latest.isShowing());
    }
}
