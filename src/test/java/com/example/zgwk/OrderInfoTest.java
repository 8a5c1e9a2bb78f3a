/*
 * Drives the order-details screen from the order list. Each test opens the list, may switch tab,
 * clicks the first goods line of the first row, and builds OrderInfoActivity from the intent that
 * click started. It then checks the texts shown, which action buttons the order's state offers,
 * and what each button starts or changes on the server. The cancel and confirm-received tests
 * pause and stop the list controller before acting and restart it afterwards, so the list reloads
 * and its rows show the server's changed order state.
 */
package com.example.zgwk;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.Data;
import com.example.zgwk.pay.PayMethodActivity;
import com.example.zgwk.userInfo.MyOrderActivity;
import com.example.zgwk.userInfo.OrderInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.example.zgwk.MyOrdersTest.list;
import static com.example.zgwk.MyOrdersTest.rows;
import static com.example.zgwk.MyOrdersTest.tab;
import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Order details, opened from a goods line of a row in my orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Before
    public void setUp() {
        // Runs before every test; the tests below rely on the server's order data, such as MO10001
        // being unpaid and SO10004 shipped.
        startServer();
    }

    /** Clicks the first goods line of the first row and opens the details it starts. */
    private static OrderInfoActivity openDetails(MyOrderActivity orders, String code, int flag) {
        // Row 0 of the order list holds a nested list, clvChild, of goods lines, and clicking its
        // first child is what starts the details screen; a row with no goods would give a null
        // child here.
        ListView goods = list(orders).getChildAt(0).findViewById(R.id.clvChild);
        goods.getChildAt(0).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        // The order travels as a serialized Data under the key orderCode. In these tests flag is 0
        // for the main-order row on the default tab and 1 for sub-order rows on the other tabs.
        assertEquals(code, ((Data) next.getSerializableExtra("orderCode")).getMainOrderCode());
        assertEquals(flag, next.getIntExtra("flag", -1));
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
        TextView status = info.findViewById(R.id.oi_status);
        // Details load asynchronously, so setup() alone is not enough. The test waits until the
        // status text is filled and the shop list has an adapter, then idles so the list rows are
        // laid out before they are read.
        waitFor("order details", () -> status.getText().length() > 0 && ((ListView) info.findViewById(R.id.oi_Order)).getAdapter() != null);
        idle();
        return info;
    }

    private static void assertShown(List<String> shown, String... expected) {
        for (String s : expected) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    /**
     * Checks all five bottom-bar buttons. A button counts as shown only if both the bar and the
     * button are visible, so passing no ids asserts that nothing is offered, whether the bar is
     * hidden or every button is.
     */
    private static void assertButtons(OrderInfoActivity info, int... visible) {
        int[] all = {R.id.oi_LinkSeller, R.id.oi_Cancle, R.id.oi_ConfirmReceived, R.id.oi_BuyAgin, R.id.oi_Pay};
        boolean bar = info.findViewById(R.id.oi_ll_status).getVisibility() == View.VISIBLE;
        for (int id : all) {
            boolean expected = false;
            for (int v : visible) {
                expected |= v == id;
            }
            // The resource entry name labels the failure, so a mismatch names the button, for
            // example oi_Pay.
            assertEquals(info.getResources().getResourceEntryName(id), expected,
                    bar && info.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void unpaidOrderShowsItsShopsAndGoodsAndCanBePaidOrCancelled() {
        ActivityController<MyOrderActivity> list = MyOrdersTest.openOrderList(USER, PASSWORD);
        MyOrderActivity orders = list.get();
        OrderInfoActivity info = openDetails(orders, "MO10001", 0);
        List<String> shown = texts(info);
        // The unpaid order spans two shops. One goods line costs 199.0 × 2 = ￥398.00, and the
        // order total ￥487.0 is the amount the pay button hands on.
        assertShown(shown, "等待买家付款", "MO10001", "收货人：张三", "13800000001", "收货地址：广东省广州市天河区体育西路1号",
                "明光灯饰旗舰店", "星辉照明专营店", "LED卧室吸顶灯", "护眼学习台灯", "199.0", "X2", "10.0折", "￥398.00",
                "请尽快发货", "个人,明细", "无补充说明信息", "￥487.0");
        // Unpaid orders show a payment countdown in oi_time; the shipped-order test checks that
        // this view is GONE.
        assertTrue(((TextView) info.findViewById(R.id.oi_time)).getText().toString().startsWith("剩余付款时间"));
        assertButtons(info, R.id.oi_LinkSeller, R.id.oi_Cancle, R.id.oi_Pay);

        info.findViewById(R.id.oi_Pay).performClick();
        Intent pay = shadowOf(info).getNextStartedActivity();
        assertEquals(PayMethodActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen reads its order from the extra named 1111:, which carries the code and
        // the amount as a string.
        assertEquals("MO10001", ((Data) pay.getSerializableExtra("1111:")).getMainOrderCode());
        assertEquals("487.0", ((Data) pay.getSerializableExtra("1111:")).getOrderAmount());

        ListView shops = info.findViewById(R.id.oi_Order);
        // Tapping the first shop's name opens its store. That shop has id 1, and the default of 0
        // would mean the extra was missing.
        shops.getChildAt(0).findViewById(R.id.itemStoreName).performClick();
        Intent shop = shadowOf(info).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
        info.findViewById(R.id.oi_LinkSeller).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());

        // The list is paused and stopped before the cancel so that restarting it below runs the
        // lifecycle path that reloads the orders.
        list.pause().stop();
        info.findViewById(R.id.oi_Cancle).performClick();
        waitFor("cancelled", info::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // back on the list, which reloads: the order is closed, one row per shop
        list.restart().start().resume();
        // The first row held MO10001 before the cancel, so the wait ends once the reloaded list
        // shows something else there.
        waitFor("reloaded", () -> !"MO10001".equals(rows(orders).get(0).get(0)));
        List<List<String>> rows = rows(orders);
        // There are six rows after the cancel, and the first two are the closed order's two shops.
        assertEquals(6, rows.size());
        assertShown(rows.get(0), "明光灯饰旗舰店", "交易关闭");
        assertShown(rows.get(1), "星辉照明专营店", "交易关闭");
    }

    @Test
    public void shippedOrderShowsItsAddressAndCanBeConfirmedReceived() {
        ActivityController<MyOrderActivity> list = MyOrdersTest.openOrderList(USER, PASSWORD);
        MyOrderActivity orders = list.get();
        // The receive tab lists shipped sub-orders, whose codes start with SO and whose details
        // open with flag 1.
        tab(orders, R.id.orderRecieve);
        OrderInfoActivity info = openDetails(orders, "SO10004", 1);
        List<String> shown = texts(info);
        assertShown(shown, "卖家已发货", "SO10004", "收货人：李四", "13900000002", "暖居家居生活馆",
                "单开墙壁开关", "X2", "工作日送货");
        assertEquals(View.GONE, info.findViewById(R.id.oi_time).getVisibility());
        assertButtons(info, R.id.oi_ConfirmReceived);
        list.pause().stop();
        info.findViewById(R.id.oi_ConfirmReceived).performClick();
        waitFor("received", info::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        list.restart().start().resume();
        // Once SO10004 is received, the receive tab becomes empty, and the success tab is then
        // expected to hold two rows.
        waitFor("reloaded", () -> orders.findViewById(R.id.Orderempty).getVisibility() == View.VISIBLE);
        tab(orders, R.id.orderSuccess);
        assertEquals(2, rows(orders).size());
    }

    @Test
    public void otherStatesShowOnlyTheirButtons() {
        // Uses the plain list rather than its controller, because no step here needs the list to
        // reload.
        MyOrderActivity orders = MyOrdersTest.openOrders(USER, PASSWORD);
        tab(orders, R.id.orderSuccess);
        OrderInfoActivity done = openDetails(orders, "SO10005", 1);
        assertShown(texts(done), "交易成功", "LED球泡灯", "X10");
        assertButtons(done, R.id.oi_BuyAgin);
        done.findViewById(R.id.oi_BuyAgin).performClick();
        Intent again = shadowOf(done).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), again.getComponent().getClassName());
        // Buy again opens the goods page for the order's goods, passed as the string id "4".
        assertEquals("4", again.getStringExtra("goodsId"));

        tab(orders, R.id.orderSend);
        OrderInfoActivity waiting = openDetails(orders, "SO10003", 1);
        assertShown(texts(waiting), "等待卖家发货", "护眼学习台灯", "X12");
        // Orders waiting for shipment offer no button at all, and neither do the closed ones
        // below.
        assertButtons(waiting);
        tab(orders, R.id.orderShutdwon);
        OrderInfoActivity closed = openDetails(orders, "SO10006", 1);
        assertShown(texts(closed), "交易关闭", "静音客厅挂钟");
        assertButtons(closed);
    }
}
