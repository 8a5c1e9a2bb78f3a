/*
 * Robolectric test of the filter screens opened from the all-goods tab. A first screen shows the
 * chosen activity, category and brand; second screens list the choices; a last screen lists
 * sub-categories. Robolectric only records started intents, so each next screen is built from the
 * intent a click produced, and a return to the first screen is simulated by cycling its
 * controller. Confirming finishes the first screen, and resuming the main screen makes its grid
 * show only the matching goods.
 */
package com.example.zgwk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.classify.ClassifyFirstActivity;
import com.example.zgwk.classify.ClassifyLastActivity;
import com.example.zgwk.classify.ClassifySecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: filtering the search by category, brand and activity. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyFilterTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /** Taps a row of the list on screen and returns the screen it starts, if any. */
    private static Intent pick(Activity a, int listId, int index) {
        // Waits for an adapter, builds the row's view with getView and passes index as both
        // position and id to performItemClick. Returns the next started intent, or null if the tap
        // started nothing.
        ListView list = a.findViewById(listId);
        waitFor("the list", () -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Clicks one of the first screen's filter rows and builds the second screen from the intent
     * that click started.
     */
    private static ClassifySecondActivity second(Activity first, int rowId) {
        first.findViewById(rowId).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(ClassifySecondActivity.class, next).setup().get();
    }

    @Test
    public void chosenFiltersShowResetClearsAndConfirmListsMatchingGoods() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // ll_menu1 is the goods tab; the wait needs the grid to exist and list all 12 goods before
        // any filter is set, and the grid is kept for the later checks.
        main.findViewById(R.id.ll_menu1).performClick();
        waitFor("all goods", () -> main.findViewById(R.id.gvGoodsList) != null
                && StorePageTest.names(main.findViewById(R.id.gvGoodsList)).size() == 12);
        AdapterView<?> grid = main.findViewById(R.id.gvGoodsList);
        main.findViewById(R.id.rbCheck).performClick();
        ActivityController<ClassifyFirstActivity> firstController =
                Robolectric.buildActivity(ClassifyFirstActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ClassifyFirstActivity first = firstController.get();

        // activity 灯1购 shows on the first screen; reset clears it
        ClassifySecondActivity acts = second(first, R.id.rlClassifyAct);
        // Picking activity row 1 finishes the second screen; the first screen shows the choice
        // only after its lifecycle is cycled.
        pick(acts, R.id.lv_first_classify, 1);
        assertTrue(acts.isFinishing());
        firstController.pause().stop().restart().start().resume();
        assertTrue(texts(first).contains("灯1购"));
        first.findViewById(R.id.btn_reset).performClick();
        assertFalse(texts(first).contains("灯1购"));

        // category 灯具 > 台灯, then brand 星辉
        Intent last = pick(second(first, R.id.rlClassifyAll), R.id.lv_first_classify, 0);
        ClassifyLastActivity lamps = Robolectric.buildActivity(ClassifyLastActivity.class, last).setup().get();
        assertEquals("灯具", ((TextView) lamps.findViewById(R.id.tvLastClassifyTitle)).getText().toString());
        // the manifest's singleTask brings the first screen back (Robolectric keeps no task stack)
        Intent back = pick(lamps, R.id.lvLastClassify, 2);
        // The launch mode is read from the package manager for the component the sub-category pick
        // targets.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        firstController.pause().stop().restart().start().resume();
        assertTrue(texts(first).contains("台灯"));
        // Brand row 1 is picked after the category, and the first screen is expected to keep both
        // choices.
        pick(second(first, R.id.rlClassifyBrand), R.id.lv_first_classify, 1);
        firstController.pause().stop().restart().start().resume();
        assertTrue(texts(first).contains("台灯"));
        assertTrue(texts(first).contains("星辉"));

        first.findViewById(R.id.btn_confirm).performClick();
        assertTrue(first.isFinishing());
        // Pausing and resuming the main screen stands in for returning to it; the grid is then
        // expected to hold only the one goods that matches both filters.
        controller.pause().resume();
        waitFor("the filtered goods", () -> StorePageTest.names(grid).equals(Collections.singletonList("护眼学习台灯")));

        // a second search with brand 星辉 only (reset drops the category)
        main.findViewById(R.id.rbCheck).performClick();
        ActivityController<ClassifyFirstActivity> thirdController =
                Robolectric.buildActivity(ClassifyFirstActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ClassifyFirstActivity third = thirdController.get();
        // Reset on the new first screen drops the category kept from before, so only the brand
        // filters this search, giving three goods in the grid's order.
        third.findViewById(R.id.btn_reset).performClick();
        pick(second(third, R.id.rlClassifyBrand), R.id.lv_first_classify, 1);
        thirdController.pause().stop().restart().start().resume();
        third.findViewById(R.id.btn_confirm).performClick();
        controller.pause().resume();
        waitFor("the brand's goods", () -> StorePageTest.names(grid).equals(
                Arrays.asList("护眼学习台灯", "LED球泡灯", "静音客厅挂钟")));
    }
}
