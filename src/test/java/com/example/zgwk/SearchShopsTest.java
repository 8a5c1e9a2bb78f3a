/*
 * Covers shop search from the search tab under Robolectric. The keyword is submitted from the
 * search screen, and the main screen, once paused and resumed, lists the matching shops, each with
 * a grid of its goods. The first test checks the row's texts and that a goods cell opens its
 * details with its id while the row opens the shop page. The second checks that after a pull-up
 * for an empty second page, returning to the screen reloads from page one.
 */
package com.example.zgwk;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.classify.SearchShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: searching shops from the search tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchShopsTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    @Test
    public void shopSearchListsMatchingShopsWithGoodsAndOpensThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_menu1).performClick();
        StoreTestSupport.idle();
        main.findViewById(R.id.etSearch).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchShowActivity search = Robolectric.buildActivity(SearchShowActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.etSearchResult)).setText("照明");
        search.findViewById(R.id.tvSearchGS).performClick();
        assertTrue(search.isFinishing());
        // Pausing and resuming makes the main screen apply the submitted search.
        controller.pause().resume();

        // The list is looked up again on each poll and checked for null, since it may not be in
        // the layout yet.
        waitFor("the shops", () -> main.findViewById(R.id.gvShopList) != null
                && ((ListView) main.findViewById(R.id.gvShopList)).getAdapter() != null);
        ListView shops = main.findViewById(R.id.gvShopList);
        assertEquals(1, shops.getAdapter().getCount());
        assertEquals("照明", ((TextView) main.findViewById(R.id.etSearch)).getText().toString());
        // The row and each goods cell are bound straight from the adapters with no convert view,
        // so their texts come from fresh bindings rather than from what is on screen.
        View row = shops.getAdapter().getView(0, null, shops);
        List<String> shown = texts(row);
        GridView goods = row.findViewById(R.id.customGridGoods);
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            shown.addAll(texts(goods.getAdapter().getView(i, null, goods)));
        }
        // Only containment is checked, so the order and any extra texts in the row do not matter.
        for (String s : new String[]{"星辉照明专营店", "￥89.0", "￥9.9", "￥128.0"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        // the goods opens its details, the row opens the shop
        goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", details.getStringExtra("goodsId"));
        row.findViewById(R.id.ll_item_store).performClick();
        // The shop screen is built from the intent the row tap started; its title loads from the
        // server, hence the wait.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        TextView title = store.findViewById(R.id.tvhsopTitle);
        waitFor("the shop", () -> "星辉照明专营店".equals(title.getText().toString()));
    }

    @Test
    public void backOnTheShopResultsAfterLoadingMoreTheyShowFromPageOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_menu1).performClick();
        StoreTestSupport.idle();
        main.findViewById(R.id.etSearch).performClick();
        SearchShowActivity search = Robolectric.buildActivity(SearchShowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.etSearchResult)).setText("照明");
        search.findViewById(R.id.tvSearchGS).performClick();
        controller.pause().resume();
        waitFor("the shops", () -> main.findViewById(R.id.gvShopList) != null
                && ((ListView) main.findViewById(R.id.gvShopList)).getAdapter() != null);
        // Kept by reference: a different adapter after resume shows that the list was rebuilt.
        Object firstPage = ((ListView) main.findViewById(R.id.gvShopList)).getAdapter();

        // Pulling up asks for page 2, which is empty; back on the screen, page 1 shows again.
        HomePageTest.pullUp(main.findViewById(R.id.refresh_view));
        StoreTestSupport.idle();
        // The loading dialog closing marks the page-2 request as done.
        waitFor("page 2", () -> !ShadowDialog.getLatestDialog().isShowing());
        controller.pause().resume();
        waitFor("the shops again", () -> main.findViewById(R.id.gvShopList) != null
                && ((ListView) main.findViewById(R.id.gvShopList)).getAdapter() != firstPage);
        // One shop again, neither none nor a duplicate, so the reload started at page one.
        assertEquals(1, ((ListView) main.findViewById(R.id.gvShopList)).getAdapter().getCount());
    }
}
