/*
 * Checks the two sale pictures on the home screen: each starts the sale-list screen with its own
 * title and goods, served by the store server started before each test. Pulling up when every item
 * is already shown changes nothing, while pulling down reloads the first page into a new adapter.
 */
package com.example.zgwk;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.example.zgwk.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sale lists (Goods_DOrWActivity) opened from the home page's two sale pictures. */
@RunWith(RobolectricTestRunner.class)
public class SaleListTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /**
     * Reads only the cells the grid has laid out, so an empty result means nothing has been drawn
     * yet.
     */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvGoodsDetail)).getText().toString());
        }
        return names;
    }

    /** Taps the sale picture on the home page and opens the sale list it starts. */
    private Goods_DOrWActivity openSale(MainActivity main, int picture) {
        main.findViewById(picture).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Goods_DOrWActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the tap recorded; the wait ends once at least one cell shows a
        // name.
        Goods_DOrWActivity sale = Robolectric.buildActivity(Goods_DOrWActivity.class, intent).setup().get();
        GridView grid = (GridView) sale.findViewById(R.id.gvActGoods);
        waitFor("the sale's goods", () -> !names(grid).isEmpty());
        return sale;
    }

    @Test
    public void salePicturesListTheirGoodsAndPullLoadsUpToTheTotal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Goods_DOrWActivity sale = openSale(main, R.id.ivWPH);
        GridView grid = (GridView) sale.findViewById(R.id.gvActGoods);
        assertEquals("尾品会", ((TextView) sale.findViewById(R.id.actTitle)).getText().toString());
        assertEquals("[护眼学习台灯, 复古爱迪生灯泡, 白瓷插花花瓶]", names(grid).toString());

        // All 3 of the total are shown: pulling up loads nothing more.
        Object shown = grid.getAdapter();
        HomePageTest.pullUp(sale.findViewById(R.id.refresh_view));
        StoreTestSupport.idle();
        assertEquals(shown, grid.getAdapter());
        assertEquals("[护眼学习台灯, 复古爱迪生灯泡, 白瓷插花花瓶]", names(grid).toString());

        // Pulling down reloads the first page.
        HomePageTest.pullDown(sale.findViewById(R.id.refresh_view));
        // A refresh sets a new adapter, so the changed reference marks that the reload has
        // finished.
        waitFor("the refreshed page", () -> grid.getAdapter() != shown);
        assertEquals("[护眼学习台灯, 复古爱迪生灯泡, 白瓷插花花瓶]", names(grid).toString());

        // The same main screen then opens the other picture's sale.
        Goods_DOrWActivity lamps = openSale(main, R.id.ivDYG);
        assertEquals("灯1购", ((TextView) lamps.findViewById(R.id.actTitle)).getText().toString());
        assertEquals("[LED卧室吸顶灯, LED球泡灯, 五孔墙壁插座]",
                names((GridView) lamps.findViewById(R.id.gvActGoods)).toString());
    }
}
