/*
 * Covers registration reached from the login screen, against a store server kept per test so the
 * SMS code it issued can be read back. The main path answers the image captcha, waits out the
 * 59-second resend countdown on the main looper, submits the code and a password, and then logs in
 * with the new account. The failure path checks the local phone and password rules and the
 * server's refusals for a taken number and a wrong code.
 */
package com.example.zgwk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.activity.RegisterActivity;
import com.example.zgwk.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of "Account jobs work end to end": register from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The number the first test registers and the refusal test reuses.
     */
    private static final String TEL = "13900000009";
    private StoreServer server;

    @Before
    public void setUp() {
        server = StoreTestSupport.startServer();
    }

    private RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvFreeRegister).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenLogIn() {
        RegisterActivity register = openFromLogin();
        register.findViewById(R.id.tvAgreement).performClick();
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        ((TextView) register.findViewById(R.id.etUserPhone)).setText(TEL);
        Button getCode = register.findViewById(R.id.btnGetCode);
        // With a valid number, tapping get-code first shows the captcha dialog; the SMS request is
        // sent only after the captcha is answered.
        getCode.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StoreTestSupport.answerCaptcha(dialog);
        // The button turning disabled marks the server's reply and the start of the countdown.
        waitFor("the SMS code", () -> !getCode.isEnabled());
        assertEquals("59秒后重新发送", getCode.getText().toString());
        // Moving the looper clock on by 59 seconds runs the remaining ticks, after which the
        // button shows its idle text and is enabled again.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        ((TextView) register.findViewById(R.id.etCode)).setText(server.smsCodeFor(TEL));
        ((TextView) register.findViewById(R.id.etrePassword)).setText("newpass88");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor("registration", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the account exists; the stored tel shows the
        // login was saved locally.
        StoreTestSupport.login(TEL, "newpass88");
        assertEquals(TEL, new SpUtil(register).readDataFromSharedPreferences().get("tel"));
    }

    @Test
    public void badPhoneWrongCaptchaOrSmsCodeAndBadPasswordSaySo() {
        RegisterActivity register = openFromLogin();
        TextView phone = register.findViewById(R.id.etUserPhone);
        // Seven digits fail the length check. An eleven-digit number starting with 12 is still
        // refused as not a phone number.
        phone.setText("1390000");
        register.findViewById(R.id.btnGetCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("12900000009");
        register.findViewById(R.id.btnGetCode).performClick();
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());

        // An already registered number is refused by the server.
        phone.setText(StoreTestSupport.USER);
        // The taken number passes the local checks, so the captcha appears and the refusal comes
        // from the server. The button stays enabled because no countdown started.
        register.findViewById(R.id.btnGetCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StoreTestSupport.answerCaptcha(dialog);
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.findViewById(R.id.btnGetCode).isEnabled());

        phone.setText(TEL);
        ((TextView) register.findViewById(R.id.etCode)).setText("123456");
        TextView password = register.findViewById(R.id.etrePassword);
        // A password of digits only fails the local letters-and-digits rule. A valid password lets
        // the request reach the server, which rejects the made-up code and leaves the screen open.
        password.setText("12345678");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("密码由6-20位的字母、数字组合", ShadowToast.getTextOfLatestToast());
        password.setText("newpass88");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor("the server's refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
