/*
 * Opens a shop page directly with shop id 1. It checks the three home grids, the call dialog, the
 * all-goods tab with sorting and paging, and the web page on the about tab. Names are read through
 * adapters rather than child views, so cells that are not laid out still count. drag feeds raw
 * touch events to the pull layout to ask for more goods.
 */
package com.example.zgwk;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.zgwk.activity.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a shop's page (home grids, all goods with sort and paging, about page, call button). */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /**
     * Binds every adapter position with no convert view and reads its name; a null adapter gives
     * an empty list, so waits can poll before the data arrives.
     */
    static List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tvGoodsDetail)).getText().toString());
        }
        return names;
    }

    /** A finger drag on the pull layout, from y 400 by dy pixels. */
    static void drag(View layout, float dy) {
        // Sends a down, two moves and an up, all with the same down time; the half-way move gives
        // the layout an in-between step, and a negative dy drags upwards.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    @Test
    public void shopHomeAllGoodsSortedPagedAboutAndCall() {
        // The shop id travels as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("shopId", "1");
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        TextView title = a.findViewById(R.id.tvhsopTitle);
        waitFor("the shop home", () -> "明光灯饰旗舰店".equals(title.getText().toString()));
        // The three home grids hold the same four goods in different orders.
        assertEquals(Arrays.asList("北欧客厅吊灯", "LED卧室吸顶灯", "静音客厅挂钟", "水晶客厅吊灯"),
                names(a.findViewById(R.id.gvStoreFir)));
        assertEquals(Arrays.asList("LED卧室吸顶灯", "静音客厅挂钟", "北欧客厅吊灯", "水晶客厅吊灯"),
                names(a.findViewById(R.id.gvStoreSec)));
        assertEquals(Arrays.asList("静音客厅挂钟", "LED卧室吸顶灯", "北欧客厅吊灯", "水晶客厅吊灯"),
                names(a.findViewById(R.id.gvStoreThi)));

        a.findViewById(R.id.ivCallBoss).performClick();
        // The call dialog's texts must include the shop's phone number.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("020-88880001"));

        // all goods: default order, then price falling on the first tap of the price tab, rising on the next
        a.findViewById(R.id.rb_store_all).performClick();
        // The goods list may not be in the layout before the tab shows it, so each poll checks it
        // for null.
        waitFor("all goods", () -> a.findViewById(R.id.myGoodsList) != null
                && names(a.findViewById(R.id.myGoodsList)).size() == 4);
        AdapterView<?> all = a.findViewById(R.id.myGoodsList);
        assertEquals("北欧客厅吊灯", names(all).get(0));
        a.findViewById(R.id.rbPriceSplit).performClick();
        List<String> falling = Arrays.asList("水晶客厅吊灯", "北欧客厅吊灯", "LED卧室吸顶灯", "静音客厅挂钟");
        waitFor("price falling", () -> names(all).equals(falling));
        a.findViewById(R.id.rbPriceSplit).performClick();
        List<String> rising = Arrays.asList("静音客厅挂钟", "LED卧室吸顶灯", "北欧客厅吊灯", "水晶客厅吊灯");
        waitFor("price rising", () -> names(all).equals(rising));
        // scrolled to the end, pulling up asks for page 2, which is empty: the same four goods stay, none twice
        Adapter before = all.getAdapter();
        ViewGroup pull = a.findViewById(R.id.refresh_view);
        // The first child is scrolled past its content so the layout sees it at the end before the
        // upward drag.
        pull.getChildAt(0).scrollTo(0, 100000);
        drag(pull, -400);
        // A new adapter marks the reply; comparing with the whole rising list also catches a lost
        // sort order.
        waitFor("the next page", () -> all.getAdapter() != before);
        assertEquals(rising, names(all));

        a.findViewById(R.id.rb_store_detail).performClick();
        waitFor("the about page", () -> a.findViewById(R.id.webStoreUrl) != null);
        WebView web = a.findViewById(R.id.webStoreUrl);
        // The about tab must load the shop's page, whose address carries the shop id.
        assertEquals("http://www.shop-portal.example/p/shop/about/1", shadowOf(web).getLastLoadedUrl());
    }
}
