/*
 * Robolectric tests for two screens reached from the main screen's "me" tab, run against a store
 * server started before each test: the feedback form and the update check. openFromMe logs in and
 * switches MainActivity to that tab. It then taps an entry, checks which activity the tap started
 * and builds that activity from the captured intent, so each test begins on a live screen. The
 * feedback test sends three submissions in order (empty, blank, real) and then compares what the
 * server recorded.
 */
package com.example.zgwk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.userInfo.FeedbackActivity;
import com.example.zgwk.userInfo.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUpdateTest {
    /**
     * Kept so the feedback test can read back what the server stored after the form closes.
     */
    private StoreServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    /** Logs in, opens the "me" tab and taps the entry entryId; returns the screen it opens. */
    private <T extends Activity> T openFromMe(int entryId, Class<T> screen) {
        login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry views live on the tab, so the tab is opened and the looper drained before the
        // entry is clicked.
        main.findViewById(R.id.ll_menu3).performClick();
        idle();
        main.findViewById(entryId).performClick();
        // Robolectric does not launch started activities, so the intent is taken from the shadow,
        // and the assertion fails at once if the tap opened a different screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes on any extras the main screen put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() {
        FeedbackActivity feedback = openFromMe(R.id.tvFeedback, FeedbackActivity.class);

        // An empty field is rejected by the screen itself: the toast is asserted right after the
        // click and the activity stays open.
        feedback.findViewById(R.id.btnConfirm).performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // blanks pass the screen but the server refuses them; the feedback can then be sent
        ((TextView) feedback.findViewById(R.id.etFeedback)).setText("  ");
        feedback.findViewById(R.id.btnConfirm).performClick();
        // Unlike the empty case, this refusal comes back from the server, so the test waits for
        // the toast instead of asserting right after the click.
        waitFor("refused", () -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) feedback.findViewById(R.id.etFeedback)).setText("灯具图片太小");
        feedback.findViewById(R.id.btnConfirm).performClick();
        // Success shows as the activity finishing. The list check then proves the server stored
        // exactly one entry, prefixed with the logged-in user, and kept nothing from the blank
        // attempt.
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals("意见上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList(USER + ": 灯具图片太小"), server.feedback());
    }

    @Test
    public void updateCheckSaysTheAppIsUpToDate() {
        UpdateActivity update = openFromMe(R.id.tvAboutApp, UpdateActivity.class);
        // The answer is asserted straight after the click, with no wait.
        update.findViewById(R.id.updataApp).performClick();
        assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
