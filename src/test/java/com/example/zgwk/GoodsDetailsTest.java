/*
 * Robolectric tests of GoodsDetailsActivity, opened directly from an intent carrying a goods id,
 * against the store server started before each test. open waits until the intro text is filled,
 * since the screen fills its data after setup. The tests then read every shown text through texts
 * and check prices, delivery areas, sales count and shop name. The first test also drives the
 * picture pager, the SKU popup with its stock limit, the seller dialog and the shop link. The
 * second covers tiered purchase prices and goods whose buy buttons are disabled.
 */
package com.example.zgwk;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the goods details screen. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

    @Before
    public void setUp() {
        // The server handle is not kept here; each test only needs the server running.
        StoreTestSupport.startServer();
    }

    private static GoodsDetailsActivity open(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("goodsId", goodsId);
        GoodsDetailsActivity a = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        TextView name = a.findViewById(R.id.tvGoodIntro);
        // Goods details arrive after setup, so a non-empty intro is taken as the sign that the
        // screen has been filled.
        waitFor("goods " + goodsId, () -> name.getText().length() > 0);
        return a;
    }

    @Test
    public void showsGoodsPicksSkuAndLeadsToPicturesSellerAndShop() {
        GoodsDetailsActivity a = open("1");
        List<String> shown = texts(a);
        // Each expected text must equal one shown text exactly; the failure message prints the
        // whole shown list.
        for (String s : new String[]{"北欧客厅吊灯", "￥499.00-539.00", "折扣价：无", "北京市，上海市，广东省",
                "已售85", "明光灯饰旗舰店"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // picture pager with one dot per picture; a tap opens the big pictures
        ViewPager pager = a.findViewById(R.id.vpGoodsPic);
        // Goods 1 has two pictures, so both the pager adapter and the indicator row must hold two
        // entries.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.llPoint)).getChildCount());
        pager.getChildAt(0).performClick();
        assertEquals(GoodsImgActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // SKU window: pick 金色 36W (stock 20), a count above stock is refused, then confirm 2
        a.findViewById(R.id.llGoodsParams).performClick();
        // The SKU chooser is a PopupWindow, not an activity, so it is found through the
        // application shadow's latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        ListView rows = content.findViewById(R.id.lvParams);
        // Position 1 of the params list and position 0 of its value grid are clicked through views
        // rendered straight from the adapters. The popup's stock and price texts then reflect the
        // picked SKU.
        GridView values = rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_gvParamsChild);
        values.getAdapter().getView(0, null, values).performClick();
        assertTrue(texts(content).contains("库存：20"));
        assertTrue(texts(content).contains("￥539.00"));
        EditText num = content.findViewById(R.id.pop_num);
        // 21 is one above the stock of 20, so confirm must refuse it and keep the popup open; 2 is
        // then accepted and closes it.
        num.setText("21");
        content.findViewById(R.id.btnConfirmw).performClick();
        assertEquals("库存仅为20", ShadowToast.getTextOfLatestToast());
        num.setText("2");
        content.findViewById(R.id.btnConfirmw).performClick();
        assertFalse(pop.isShowing());
        // The chosen SKU is written back to the details screen as name:value pairs joined by a
        // comma.
        assertEquals("颜色:金色,功率:36W", ((TextView) a.findViewById(R.id.tvGoodsParams)).getText().toString());

        // contact seller and enter the store
        a.findViewById(R.id.btnContactSeller).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("020-88880001"));
        a.findViewById(R.id.btnEnterStore).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The shop id is read through the extras bundle and String.valueOf, so the check passes
        // whether the extra was put as a string or as a number.
        assertEquals("1", String.valueOf(store.getExtras().get("shopId")));
    }

    @Test
    public void discountTiersNationwideDeliveryAndGoodsNotForSale() {
        GoodsDetailsActivity a = open("8");
        List<String> shown = texts(a);
        // Goods 8 shows three purchase ranges. The tier prices 9.31 and 8.82 are 95% and 90% of
        // the base price 9.80.
        for (String s : new String[]{"￥9.80", "全国", "购买范围：9以下", "购买范围：10-49", "购买范围：50以上",
                "￥9.31", "￥8.82"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertTrue(a.findViewById(R.id.btnBuy).isEnabled());

        // Goods 12 is not for sale, so both buy and add-to-cart must be disabled.
        GoodsDetailsActivity off = open("12");
        assertFalse(off.findViewById(R.id.btnBuy).isEnabled());
        assertFalse(off.findViewById(R.id.btnAddToSC).isEnabled());
    }
}
