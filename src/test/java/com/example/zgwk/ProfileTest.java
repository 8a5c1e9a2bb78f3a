/*
 * Drives the profile screen under Robolectric against the store server started before each test. A
 * logged-in user opens it from the main screen, the form must show the server's data, and an email
 * without a domain ending is refused. A new region is then picked and saved, and reopening must
 * show the saved values. Each screen is built by hand from the intent the previous one started,
 * because Robolectric records started activities instead of launching them.
 */
package com.example.zgwk;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.userInfo.EditUserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        startServer();
    }

    /**
     * Taps the user entry, checks that the started intent targets the profile screen and builds
     * it. It then waits until the address field has text, which marks that the server's data has
     * arrived.
     */
    private static EditUserInfoActivity openProfile(MainActivity main) {
        main.findViewById(R.id.tvUserMessage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());
        EditUserInfoActivity profile = Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
        waitFor("profile loaded", () -> text(profile, R.id.etUserAdd).length() > 0);
        return profile;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(EditUserInfoActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void type(EditUserInfoActivity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** Turns the picker to index, as a scroll by the user does. */
    private static void pick(NumberPicker picker, int index) {
        // The old value is kept because the change listener is called by hand with the old and new
        // index. setValue alone does not notify the listener, so without that call the screen
        // would never react to the pick.
        int old = picker.getValue();
        picker.setValue(index);
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, index);
    }

    @Test
    public void profileShowsTheServersDataAndSavesChanges() {
        login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the menu tab that holds the user entry; idling lets queued main-thread work finish
        // before the entry is tapped.
        main.findViewById(R.id.ll_menu3).performClick();
        idle();
        EditUserInfoActivity profile = openProfile(main);
        assertEquals("张三", text(profile, R.id.etUserNickname));
        assertEquals("zhangsan@example.com", text(profile, R.id.etUserMail));
        assertEquals("广东省,广州市,天河区", text(profile, R.id.tvUserLoca));
        assertEquals("体育西路1号", text(profile, R.id.etUserAdd));

        type(profile, R.id.etUserNickname, "李雷");
        type(profile, R.id.etUserMail, "lilei@example");
        profile.findViewById(R.id.btnStore).performClick();
        // The address has no ending after its domain, so the save is refused with a toast and the
        // screen stays open.
        assertEquals("邮箱格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        type(profile, R.id.etUserMail, "lilei@example.com");
        profile.findViewById(R.id.tvUserLoca).performClick();
        PopupWindow region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(region.isShowing());
        View pickers = region.getContentView();
        // Province index 2 and city index 1 give the region asserted below; the district picker is
        // not touched.
        pick((NumberPicker) pickers.findViewById(R.id.id_province), 2);
        pick((NumberPicker) pickers.findViewById(R.id.id_city), 1);
        pickers.findViewById(R.id.btn_confirm).performClick();
        assertFalse(region.isShowing());
        assertEquals("广东省,深圳市,福田区", text(profile, R.id.tvUserLoca));
        type(profile, R.id.etUserAdd, "深南大道2号");
        profile.findViewById(R.id.btnStore).performClick();
        // Saving waits on the server, so the test polls until the screen finishes instead of
        // asserting at once.
        waitFor("profile saved", profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A fresh screen opened from the same main screen loads the profile again, so matching
        // values show the changes were saved and were not just left in the old form.
        EditUserInfoActivity reopened = openProfile(main);
        assertEquals("李雷", text(reopened, R.id.etUserNickname));
        assertEquals("lilei@example.com", text(reopened, R.id.etUserMail));
        assertEquals("广东省,深圳市,福田区", text(reopened, R.id.tvUserLoca));
        assertEquals("深南大道2号", text(reopened, R.id.etUserAdd));
    }
}
