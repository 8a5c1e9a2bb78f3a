package com.example.zgwk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.StoreSearchResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh store server from stubs/, reached through the JVM's HTTP and HTTPS proxy
 * settings; the JVM trusts its certificate (assets/ssl.cer) through the truststore that pom.xml sets.
 */
public final class StoreTestSupport {
    public static final String USER = "13800000001";
    public static final String PASSWORD = "abc123456";
    private static StoreServer server;

    private StoreTestSupport() {
    }

    /** A fresh server and an empty app cache; call it before each test. */
    public static StoreServer startServer() {
        if (server != null) {
            server.stop();
        }
        server = StoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        StoreSearchResult.getInstance().resultMap.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    /** Lets the main looper run until the condition holds, or fails after 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Types the image captcha the server drew for the dialog's picture and confirms. Glide may show the
     * picture from its disk cache without asking the server; then, as a user does, this taps the picture
     * for another. The server forgets a captcha once it is answered, so any code it holds is a new one.
     */
    public static void answerCaptcha(Dialog dialog) {
        String device = MobileInfo.getPhoneInfo(dialog.getContext());
        ImageView picture = dialog.findViewById(R.id.dialog_img);
        Drawable[] tapped = {null};
        waitFor("captcha image", () -> {
            if (server.captchaFor(device) != null) {
                return true;
            }
            // A picture is shown, yet the server drew none: it came from the cache. Tapping only once a
            // picture is shown keeps a single load under way, so no later captcha replaces the one read.
            Drawable shown = picture.getDrawable();
            if (shown != null && shown != tapped[0]) {
                tapped[0] = shown;
                picture.performClick();
            }
            return false;
        });
        ((TextView) dialog.findViewById(R.id.dialog_code)).setText(server.captchaFor(device));
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    /** Logs in through the login screen, as a user does. */
    public static void login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
