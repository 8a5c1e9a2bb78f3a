/*
 * Robolectric tests of MainActivity's home tab against the store server: the banner pager and its
 * dots, the recommended shops, the goods types and the goods grid. openHome builds the activity
 * and waits until the two grids and the banner have adapters, since the page loads after setup.
 * controller and main are kept in fields so that helpers and lifecycle steps reach the same
 * instance. Gestures are sent as real MotionEvent sequences through drag, pullDown and pullUp. The
 * banner's timed turning is checked by advancing the main looper's clock in steps. Each tap is
 * checked by the intent it starts.
 */
package com.example.zgwk;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.activity.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page (MainActivity's tab 0, FirstFragment) against the store server. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Kept so a test can pause and resume the activity and see whether the banner keeps turning.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /** Drags a finger over view from fromY to toY, as the pull gestures do. */
    static void drag(View view, float fromY, float toY) {
        // All events share one down time, and event times step by 10 ms, so the view sees a timed
        // sequence of moves rather than a jump.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // x stays at 100 while y goes from fromY through the midpoint to toY. Two moves give the
        // view an intermediate position before the final one.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Scrolls the pull layout's content to its top and pulls down. */
    static void pullDown(View pullLayout) {
        ((ViewGroup) pullLayout).getChildAt(0).scrollTo(0, 0);
        // The content is put at its top first so the pull starts from there. Dragging from y 50 to
        // 400 moves the finger 350 pixels down.
        drag(pullLayout, 50, 400);
    }

    /** Scrolls the pull layout's content to its end and pulls up. */
    static void pullUp(View pullLayout) {
        ScrollView content = (ScrollView) ((ViewGroup) pullLayout).getChildAt(0);
        // Scrolling by the inner child's full height puts the content at its end before the pull.
        // The finger then moves 350 pixels up, from 400 to 50.
        content.scrollTo(0, content.getChildAt(0).getHeight());
        drag(pullLayout, 400, 50);
    }

    private GridView grid(int id) {
        return (GridView) main.findViewById(id);
    }

    /** The shown texts of the grid's cells. */
    static List<String> cells(GridView grid) {
        return texts(grid);
    }

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both grids and the banner are filled asynchronously, so nothing is read until all three
        // adapters exist.
        waitFor("the home page", () -> grid(R.id.gvTuiJianGoods).getAdapter() != null
                && grid(R.id.gvGoodsType).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.vpaaa)).getAdapter() != null);
    }

    @Test
    public void homePageShowsBannerShopsTypesAndGoods() {
        openHome();
        // Five banner pages go with five indicator dots in llPoints.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.vpaaa)).getAdapter().getCount());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.llPoints)).getChildCount());
        List<String> shops = cells(grid(R.id.gvTJShop));
        // Cells may show more than one text, so each expected shop text is checked by membership
        // rather than position.
        assertTrue(shops.toString(), shops.contains("明光灯饰旗舰店") && shops.contains("星辉照明专营店")
                && shops.contains("暖居家居生活馆") && shops.contains("客厅卧室灯具一站购齐"));
        // Types are compared as a whole list, so their order and count both matter.
        assertEquals("[新品推荐, 热销爆款, 品质家居]", cells(grid(R.id.gvGoodsType)).toString());
        List<String> goods = cells(grid(R.id.gvTuiJianGoods));
        assertTrue(goods.toString(), goods.contains("北欧客厅吊灯") && goods.contains("静音客厅挂钟")
                && goods.contains("￥499.00") && goods.contains("￥699.00"));
        // The goods grid holds twelve items on the first load.
        assertEquals(12, grid(R.id.gvTuiJianGoods).getAdapter().getCount());
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void typesPullsLookMoreAndTapsLeadOn() {
        openHome();
        GridView types = grid(R.id.gvGoodsType);
        GridView goods = grid(R.id.gvTuiJianGoods);
        // Clicking position 1 picks the second type, and the goods grid then reloads with that
        // type's three goods.
        types.performItemClick(types.getChildAt(1), 1, 1);
        waitFor("the type's goods", () -> goods.getAdapter().getCount() == 3);
        // idle lets the reloaded grid lay out its children before names and text colours are read.
        StoreTestSupport.idle();
        assertEquals("[LED卧室吸顶灯, 护眼学习台灯, LED球泡灯]", SaleListTest.names(goods).toString());
        // The picked type is marked by white text.
        assertEquals(Color.WHITE, ((TextView) types.getChildAt(1)).getCurrentTextColor());

        // Pulling down reloads the page, still with the picked type.
        Object before = goods.getAdapter();
        // The old adapter is kept so the wait can recognise the reload by a new adapter instance.
        // The count of 3 afterwards shows the refresh kept the picked type.
        pullDown(main.findViewById(R.id.refresh_view));
        waitFor("the refreshed goods", () -> goods.getAdapter() != before);
        assertEquals(3, goods.getAdapter().getCount());

        goods.performItemClick(goods.getChildAt(0), 0, 0);
        Intent details = next();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // These ids are read with getStringExtra, so they must be put as strings in these intents.
        assertEquals("2", details.getStringExtra("goodsId"));
        GridView shops = grid(R.id.gvTJShop);
        shops.performItemClick(shops.getChildAt(1), 1, 1);
        Intent shop = next();
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("shopId"));

        // Look-more switches MainActivity to the search tab: menu 1 becomes selected and its sort
        // control rbZHPX exists in the view tree.
        main.findViewById(R.id.tvLookMore).performClick();
        StoreTestSupport.idle();
        assertTrue(main.findViewById(R.id.iv_menu_1).isSelected());
        assertTrue(main.findViewById(R.id.rbZHPX) != null);

        main.findViewById(R.id.ll_menu0).performClick();
        StoreTestSupport.idle();
        assertTrue(main.findViewById(R.id.iv_menu_0).isSelected());
        // Pulling up at the home page's end also leads to the search tab. The switch is not
        // immediate, so the test waits for it.
        pullUp(main.findViewById(R.id.refresh_view));
        waitFor("the search tab", () -> main.findViewById(R.id.iv_menu_1).isSelected());
    }

    @Test
    public void afterARefreshTheBannerTurnsOnePagePerFiveSeconds() {
        openHome();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpaaa);
        // A pull-down replaces the pager's adapter. The loop then advances the main looper 5 s at
        // a time and expects one page per step: page 1 after 5 s, page 2 after 10 s.
        Object before = pager.getAdapter();
        pullDown(main.findViewById(R.id.refresh_view));
        waitFor("the refreshed banner", () -> pager.getAdapter() != before);
        for (int page = 1; page <= 2; page++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(page, pager.getCurrentItem());
        }
    }

    @Test
    public void bannerTurnsOnAfterADragAndOnlyWhileShown() {
        openHome();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpaaa);
        // The first turn falls due while a finger drags the banner; the finger goes back and lets go.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 250 and moves left to 150, dragging toward the next page. The
        // five-second turn falls due while the finger is still down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Moving back to 240 and lifting leaves the pager on page 0, so the turn that fell due
        // during the drag did not move it.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 240, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 240, 50, 0));
        assertEquals(0, pager.getCurrentItem());
        // Within 6 more seconds it has turned exactly once, to page 1.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        // Left, the banner stands still; back, it turns again.
        controller.pause();
        // While paused, 10 s (two five-second periods) pass with no change. After resume, one
        // 5-second step turns it once more, to page 2.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        controller.resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
    }

    /** Shows banner page index and taps it. */
    private Intent tapBanner(int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpaaa);
        // Jumping without animation and then idling lays the pages out at their final positions.
        pager.setCurrentItem(index, false);
        StoreTestSupport.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager also keeps neighbouring pages as children, so the shown page is found as
            // the child whose left edge matches the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return next();
            }
        }
        // Reached only if no child lines up with the scroll offset.
        throw new AssertionError("banner page " + index + " not shown");
    }

    @Test
    public void bannerTapsOpenWhatTheirTypeNames() {
        openHome();
        // The five banner pages open different targets: page 0 a web page, pages 1 and 2 a titled
        // sale list, page 3 goods details and page 4 a shop.
        Intent web = tapBanner(0);
        assertEquals(AgreementActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.store.example/p/page/news", web.getStringExtra("first"));
        // Building the web screen from the tap's intent checks that it loads the URL it was given.
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, web).setup().get();
        assertEquals("http://www.store.example/p/page/news",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        Intent sale = tapBanner(1);
        assertEquals(Goods_DOrWActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("尾品会", sale.getStringExtra("title"));
        assertEquals("灯1购", tapBanner(2).getStringExtra("title"));
        Intent goods = tapBanner(3);
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("goodsId"));
        Intent shop = tapBanner(4);
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shopId"));
        // After page 4 is shown, dot 4 is drawn from the orange resource.
        assertEquals(R.drawable.banner_roll_orange, shadowOf(((ViewGroup) main.findViewById(R.id.llPoints))
                .getChildAt(4).getBackground()).getCreatedFromResId());
    }
}
