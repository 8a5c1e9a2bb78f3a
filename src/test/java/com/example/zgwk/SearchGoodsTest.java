/*
 * Exercises goods search on the main screen's search tab. The search field starts the search
 * screen, goods mode is picked and the keyword submitted, and the main screen is paused and
 * resumed so it applies the search. The tests then check the order under each sort tab, cell reuse
 * in the grid adapter, paging on pull-up, the failure picture for no match, and that a price tap
 * sends one request. search sets the controller and main fields that names reads, so every test
 * calls it first.
 */
package com.example.zgwk;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.classify.SearchShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching goods: SearchGoodsFragment (MainActivity's tab 1) with SearchShowActivity in goods mode. */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /** The goods names the search grid shows, in order. */
    private List<String> names() {
        // Reads only laid-out child cells, so the list stays empty until the grid has drawn its
        // results.
        GridView grid = (GridView) main.findViewById(R.id.gvGoodsList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvGoodsDetail)).getText().toString());
        }
        return names;
    }

    /** Opens the search tab, taps the search field and searches the keyword in goods mode. */
    private void search(String keyword) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.ll_menu1).performClick();
        StoreTestSupport.idle();
        // All 12 goods load before the search, so later waits for 9 cannot be met by the
        // unfiltered list.
        waitFor("all goods", () -> names().size() == 12);
        main.findViewById(R.id.etSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchShowActivity.class.getName(), intent.getComponent().getClassName());
        SearchShowActivity show = Robolectric.buildActivity(SearchShowActivity.class, intent).setup().get();
        show.findViewById(R.id.ivGoods_Store).performClick();
        ((TextView) show.findViewById(R.id.etSearchResult)).setText(keyword);
        show.findViewById(R.id.tvSearchGS).performClick();
        assertTrue(show.isFinishing());
        // Pausing and resuming mimics returning to the main screen, which is when the submitted
        // keyword is applied.
        controller.pause().resume();
    }

    private void waitForFirst(String what, String first) {
        // Waits on the first name because every sort shows the same nine goods; only the order
        // shows that the reload has arrived.
        waitFor(what, () -> !names().isEmpty() && names().get(0).equals(first));
    }

    @Test
    public void keywordShowsItsGoodsSortedAndPaged() {
        search("灯");
        waitFor("the keyword's goods", () -> names().size() == 9);
        assertEquals("灯", ((TextView) main.findViewById(R.id.etSearch)).getText().toString());
        assertEquals("[北欧客厅吊灯, LED卧室吸顶灯, 护眼学习台灯, LED球泡灯, T5一体化灯管, 复古爱迪生灯泡, 五孔墙壁插座, "
                + "北欧风装饰画, 水晶客厅吊灯]", names().toString());

        main.findViewById(R.id.rbSeldCount).performClick();
        waitForFirst("sales order", "LED球泡灯");
        assertEquals("[LED球泡灯, 五孔墙壁插座, 护眼学习台灯, LED卧室吸顶灯, T5一体化灯管, 北欧客厅吊灯, 复古爱迪生灯泡, "
                + "北欧风装饰画, 水晶客厅吊灯]", names().toString());

        main.findViewById(R.id.rbPrice).performClick();
        waitForFirst("price rising", "五孔墙壁插座");
        // The first price tap sorts rising and shows the matching arrow drawable; a second tap
        // turns the order to falling.
        assertEquals(R.drawable.jiabiao, shadowOf(((ImageView) main.findViewById(R.id.imagePriceTag)).getDrawable())
                .getCreatedFromResId());
        main.findViewById(R.id.rbPrice).performClick();
        waitForFirst("price falling", "水晶客厅吊灯");
        assertEquals("[水晶客厅吊灯, 北欧客厅吊灯, LED卧室吸顶灯, 北欧风装饰画, 护眼学习台灯, T5一体化灯管, 复古爱迪生灯泡, "
                + "LED球泡灯, 五孔墙壁插座]", names().toString());

        main.findViewById(R.id.rbZHPX).performClick();
        waitForFirst("default order", "北欧客厅吊灯");

        // Pulling up asks for the next page: all 9 are shown already, so the list stays as it is.
        List<String> shown = names();
        GridView grid = (GridView) main.findViewById(R.id.gvGoodsList);
        Object firstPage = grid.getAdapter();
        // A cell that showed a sale good with an old price, reused for a plain good without one.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivpic_activity).getVisibility());
        grid.getAdapter().getView(7, cell, grid);
        assertEquals("北欧风装饰画", ((TextView) cell.findViewById(R.id.tvGoodsDetail)).getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.ivpic_activity).getVisibility());
        assertEquals("", ((TextView) cell.findViewById(R.id.tvGoodsOldPrice)).getText().toString());
        // The pull fetches the next page and sets a new adapter, yet the names stay the same; a
        // second pull leaves them unchanged as well.
        HomePageTest.pullUp(main.findViewById(R.id.refresh_view));
        waitFor("the next page", () -> grid.getAdapter() != firstPage);
        StoreTestSupport.idle();
        assertEquals(shown, names());
        HomePageTest.pullUp(main.findViewById(R.id.refresh_view));
        StoreTestSupport.idle();
        assertEquals(shown, names());
    }

    @Test
    public void noMatchShowsTheFailurePicture() {
        search("没有这种东西");
        // An unknown keyword hides the grid, shows the failure picture and shows a toast.
        waitFor("the failure picture", () -> main.findViewById(R.id.ivLodeFail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.gvGoodsList).getVisibility());
        assertEquals("未搜到你想要的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstPriceTapSendsOneRequest() {
        search("灯");
        waitFor("the keyword's goods", () -> names().size() == 9);
        // Each request shows its loading dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.rbPrice).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        waitForFirst("price rising", "五孔墙壁插座");
    }
}
