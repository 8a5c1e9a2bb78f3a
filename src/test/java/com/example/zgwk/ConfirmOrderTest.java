/*
 * Robolectric tests of placing an order. One path runs from checked cart goods through the order
 * confirmation screen to payment and the order's detail; the other uses buy now from the goods
 * details. started waits until a screen has been started and checks its class, and each next
 * screen is built from that intent. The address list's result is handed back with receiveResult,
 * and the invoice screen's choice shows up after the confirmation screen's lifecycle is cycled.
 */
package com.example.zgwk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.entity.Data;
import com.example.zgwk.pay.ConfirmOrderActivity;
import com.example.zgwk.pay.PayMethodActivity;
import com.example.zgwk.pay.TicketActivity;
import com.example.zgwk.userInfo.OrderInfoActivity;
import com.example.zgwk.userInfo.ShoppingAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.example.zgwk.CartTest.goodsRow;
import static com.example.zgwk.CartTest.rowOf;
import static com.example.zgwk.CartTest.text;
import static com.example.zgwk.CartTest.viewWithText;
import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order confirmation screen, from the cart and from "buy now". */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting, and getNextStartedActivity
     * then takes it, so a second call sees only a later start.
     */
    static Intent started(Activity from, Class<?> expected) {
        waitFor(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View shopRow(Activity activity, String shopName, int id) {
        return rowOf(viewWithText(activity.getWindow().getDecorView(), shopName), id);
    }

    @Test
    public void orderFromCartWithAddressAndInvoice() {
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        // Three SKUs in three shops, but only two goods are checked, so 2 + 10 = 12 items at
        // ￥1243.50 go into the order and the third shop's goods stay in the cart.
        CartTest.serverAdd(1, 2001, 2);
        CartTest.serverAdd(2, 3001, 10);
        CartTest.serverAdd(3, 7001, 1);
        MainActivity main = CartTest.openCart("护眼学习台灯");
        goodsRow(main, "LED卧室吸顶灯").findViewById(R.id.cbGoods).performClick();
        goodsRow(main, "护眼学习台灯").findViewById(R.id.cbGoods).performClick();
        CartTest.waitForTotal(main, "￥1243.50", "共12件");
        main.findViewById(R.id.btnConfirmPay).performClick();

        ActivityController<ConfirmOrderActivity> controller =
                Robolectric.buildActivity(ConfirmOrderActivity.class, started(main, ConfirmOrderActivity.class)).setup();
        ConfirmOrderActivity confirm = controller.get();
        // The confirmation screen is expected to fill in the seeded default address by itself.
        waitFor("default address", () -> texts(confirm).contains("张三"));
        List<String> shown = texts(confirm);
        assertTrue(shown.toString(), shown.contains("LED卧室吸顶灯") && shown.contains("护眼学习台灯"));
        assertFalse(shown.toString(), shown.contains("单开墙壁开关"));
        assertTrue(shown.toString(), shown.contains("共12件，合计") && shown.contains("￥1243.50"));
        // Each shop's invoice line starts as '不开发票'.
        assertEquals("不开发票", text(shopRow(confirm, "明光灯饰旗舰店", R.id.rlRemark), R.id.tvRemark));
        // a remark typed for the first shop only
        ((TextView) shopRow(confirm, "明光灯饰旗舰店", R.id.et_notification).findViewById(R.id.et_notification))
                .setText("周末送货");
        // each shop's phone icon shows that shop's phone
        shopRow(confirm, "明光灯饰旗舰店", R.id.ivStorePhone).findViewById(R.id.ivStorePhone).performClick();
        assertEquals("020-88880001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tapping the first shop's first goods opens its details with goodsId '2'.
        ListView shop1Goods = shopRow(confirm, "明光灯饰旗舰店", R.id.clvChild).findViewById(R.id.clvChild);
        shop1Goods.performItemClick(shop1Goods.getChildAt(0), 0, 0);
        assertEquals("2", started(confirm, GoodsDetailsActivity.class).getStringExtra("goodsId"));

        confirm.findViewById(R.id.rlToUserAddressList).performClick();
        Intent toAddresses = started(confirm, ShoppingAddressActivity.class);
        ShoppingAddressActivity addresses = Robolectric.buildActivity(ShoppingAddressActivity.class, toAddresses).setup().get();
        waitFor("addresses", () -> texts(addresses).contains("李四"));
        View row = viewWithText(addresses.getWindow().getDecorView(), "李四");
        // Climbs from the name to the view that is a direct child of the list, since that row
        // handles the click. Picking finishes the address screen, and its result intent is fed
        // back to the confirmation screen by hand.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(addresses.isFinishing());
        shadowOf(confirm).receiveResult(toAddresses, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("李四", text(confirm.getWindow().getDecorView(), R.id.order_UserName));

        shopRow(confirm, "明光灯饰旗舰店", R.id.rlRemark).findViewById(R.id.rlRemark).performClick();
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, started(confirm, TicketActivity.class)).setup().get();
        ((TextView) ticket.findViewById(R.id.etBillHead)).setText("个人");
        ((TextView) ticket.findViewById(R.id.etBillContent)).setText("灯具");
        ticket.findViewById(R.id.btnConfirmTicket).performClick();
        assertTrue(ticket.isFinishing());
        // The invoice screen finishes on confirm; cycling the confirmation screen is what shows
        // the new head and content as '个人:灯具'.
        controller.pause().stop().restart().resume();
        StoreTestSupport.idle();
        assertEquals("个人:灯具", text(shopRow(confirm, "明光灯饰旗舰店", R.id.rlRemark), R.id.tvRemark));

        // Placing the order starts the payment screen, which shows the same total.
        confirm.findViewById(R.id.btn_order_confirm).performClick();
        Intent toPay = started(confirm, PayMethodActivity.class);
        PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class, toPay).setup().get();
        assertEquals("￥1243.50", text(pay.getWindow().getDecorView(), R.id.payAmount));

        // The order from the pay intent's '1111:' extra is passed to the order detail as
        // 'orderCode' with flag 0. The detail is expected to show the picked recipient, the
        // invoice comma-joined, the first shop's remark and a placeholder for the shop whose
        // remark was left blank.
        Data order = (Data) toPay.getSerializableExtra("1111:");
        Intent toDetail = new Intent().putExtra("orderCode", order).putExtra("flag", 0);
        OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, toDetail).setup().get();
        waitFor("order detail", () -> texts(detail).contains("收货人：李四"));
        shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("等待买家付款") && shown.contains("个人,灯具"));
        assertTrue(shown.toString(), shown.contains("护眼学习台灯"));
        assertEquals("周末送货", text(shopRow(detail, "明光灯饰旗舰店", R.id.et_notification), R.id.et_notification));
        assertEquals("无补充说明信息", text(shopRow(detail, "星辉照明专营店", R.id.et_notification), R.id.et_notification));

        // The ordered goods leave the cart, while the unchecked switch stays in it.
        MainActivity cart = CartTest.openCart("单开墙壁开关");
        assertFalse(texts(cart).contains("护眼学习台灯"));
    }

    @Test
    public void buyNowWithoutAddressIsRefused() {
        // This account is expected to have no address, so confirming the order is refused.
        StoreTestSupport.login("13800000002", "abc654321");
        GoodsDetailsActivity details = CartTest.details("5", "T5一体化灯管");
        // The white SKU plus one more gives 2 items at ￥64.00, that is ￥32.00 each.
        View pop = CartTest.chooseSku(details, R.id.btnBuy, "正白");
        pop.findViewById(R.id.pop_add).performClick();
        pop.findViewById(R.id.btnBuyw).performClick();

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                started(details, ConfirmOrderActivity.class)).setup().get();
        waitFor("order goods", () -> texts(confirm).contains("T5一体化灯管"));
        List<String> shown = texts(confirm);
        assertTrue(shown.toString(), shown.contains("共2件，合计") && shown.contains("￥64.00"));
        assertTrue(shown.toString(), shown.contains("颜色:正白,功率:28W"));
        // tvOrderAddress stays visible in place of an address; confirming shows the toast and the
        // screen stays open.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvOrderAddress).getVisibility());
        confirm.findViewById(R.id.btn_order_confirm).performClick();
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }
}
