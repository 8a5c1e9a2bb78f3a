/*
 * Robolectric tests of MyOrderActivity, the order list reached from the me tab, against the store
 * server. openOrderList logs in, opens the list and waits for either an adapter or the empty view.
 * tab, rows, scrollToEnd and pullUp then drive the state tabs, read each row by rendering it from
 * the adapter, and page through with real pull-up gestures. buyNow places extra unpaid orders
 * through goods details, the SKU popup and the confirm screen, so the list spans more than one
 * page of six. The tests check which rows each tab shows, paging without duplicates, reloads that
 * restart at page one, and the row actions.
 */
package com.example.zgwk;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.Data;
import com.example.zgwk.pay.ConfirmOrderActivity;
import com.example.zgwk.pay.PayMethodActivity;
import com.example.zgwk.userInfo.MyOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the list and its tabs, paging, and the actions of its rows. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** Logs in and opens "my orders" from the "me" tab. */
    static MyOrderActivity openOrders(String user, String password) {
        return openOrderList(user, password).get();
    }

    static ActivityController<MyOrderActivity> openOrderList(String user, String password) {
        login(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu3).performClick();
        idle();
        main.findViewById(R.id.tvUserOrder).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class, next).setup();
        MyOrderActivity orders = controller.get();
        // The list loads after setup. An account with orders gets an adapter and one without shows
        // the empty view, so either ends the wait.
        waitFor("order list", () -> list(orders).getAdapter() != null
                || orders.findViewById(R.id.Orderempty).getVisibility() == View.VISIBLE);
        return controller;
    }

    static ListView list(MyOrderActivity orders) {
        return orders.findViewById(R.id.lvOrderAll);
    }

    /** Clicks a tab and waits for its list (or its empty view). */
    static void tab(MyOrderActivity orders, int tabId) {
        ListView list = list(orders);
        Object before = list.getAdapter();
        // The empty view is hidden first, so a tab with no orders is recognised by it becoming
        // visible again. A tab with rows is recognised by a new adapter.
        orders.findViewById(R.id.Orderempty).setVisibility(View.GONE);
        orders.findViewById(tabId).performClick();
        waitFor("tab", () -> list.getAdapter() != before
                || orders.findViewById(R.id.Orderempty).getVisibility() == View.VISIBLE);
        // idle lets the new adapter lay out its rows before tests read list children.
        idle();
    }

    /** Each row's texts, rendered by the list's adapter. */
    static List<List<String>> rows(MyOrderActivity orders) {
        ListView list = list(orders);
        List<List<String>> rows = new ArrayList<>();
        // A hidden list, as when the empty view shows, counts as no rows even if an older adapter
        // is still attached.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are rendered fresh from the adapter with no recycled view, so rows outside the
            // visible area are read too.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Places an unpaid order for one piece of goods 1 through buy-now and the confirm screen. */
    private static void buyNow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("goodsId", "1");
        GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        TextView name = goods.findViewById(R.id.tvGoodIntro);
        waitFor("goods", () -> name.getText().length() > 0);
        goods.findViewById(R.id.llGoodsParams).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView params = pop.findViewById(R.id.lvParams);
        // Position 1 of params and 0 of its value grid pick the same SKU the goods details test
        // confirms with a stock of 20; one piece is ordered.
        GridView values = params.getAdapter().getView(1, null, params).findViewById(R.id.item_gvParamsChild);
        values.getAdapter().getView(0, null, values).performClick();
        ((EditText) pop.findViewById(R.id.pop_num)).setText("1");
        pop.findViewById(R.id.btnConfirmw).performClick();
        goods.findViewById(R.id.btnBuy).performClick();
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                shadowOf(goods).getNextStartedActivity()).setup().get();
        // The confirm button is pressed only once the address has loaded on the confirm screen.
        waitFor("address", () -> texts(confirm).contains("张三"));
        confirm.findViewById(R.id.btn_order_confirm).performClick();
        // The confirm screen finishing marks the order as placed.
        waitFor("order placed", confirm::isFinishing);
    }

    /** Drags the list's layout by dy pixels with real touch events. */
    private static void drag(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // An upward drag (negative dy) starts 10 pixels above the bottom and a downward one 10
        // pixels below the top, so the finger travels inside the layout.
        float y = dy < 0 ? layout.getHeight() - 10 : 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Each of the five moves adds a fifth of dy. With dy -300 the finger goes 60 pixels up
            // per event and ends 300 above the start at t + 60.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls the list until its last row is shown whole. */
    private static void scrollToEnd(ListView list) {
        // The loop stops when the last row is the last visible position and its bottom fits inside
        // the list. It also stops after 20 steps of 300 pixels, so a list that cannot scroll
        // further still ends the loop.
        for (int i = 0; i < 20 && (list.getLastVisiblePosition() < list.getCount() - 1
                || list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()); i++) {
            list.scrollListBy(300);
            idle();
        }
    }

    /** Pulls up at the list's end and waits until what that asks for has loaded. */
    private static List<List<String>> pullUp(MyOrderActivity orders) {
        scrollToEnd(list(orders));
        drag(orders.findViewById(R.id.refresh_view), -300);
        // The load shows a dialog, so the pull-up counts as done once the latest dialog is no
        // longer showing.
        waitFor("the load", () -> !ShadowDialog.getLatestDialog().isShowing());
        return rows(orders);
    }

    @Test
    public void listsAllOrdersAndEachTabOnlyItsState() {
        MyOrderActivity orders = openOrders(USER, PASSWORD);
        List<List<String>> all = rows(orders);
        // The account has five orders, one per state, listed in tab order. Each row's first text
        // and state text are matched to one tab.
        assertEquals(5, all.size());
        String[][] tabs = {{"" + R.id.orderChag, "MO10001", "等待买家付款"},
                {"" + R.id.orderSend, "星辉照明专营店", "等待卖家发货"},
                {"" + R.id.orderRecieve, "暖居家居生活馆", "卖家已发货"},
                {"" + R.id.orderSuccess, "星辉照明专营店", "交易成功"},
                {"" + R.id.orderShutdwon, "明光灯饰旗舰店", "交易关闭"}};
        for (int i = 0; i < tabs.length; i++) {
            // Row i of the full list must equal the single row its tab shows, so a tab filters the
            // orders without rendering them differently.
            assertEquals(tabs[i][1], all.get(i).get(0));
            assertTrue(all.get(i).contains(tabs[i][2]));
            tab(orders, Integer.parseInt(tabs[i][0]));
            List<List<String>> shown = rows(orders);
            assertEquals(tabs[i][2], 1, shown.size());
            assertEquals(all.get(i), shown.get(0));
        }
        tab(orders, R.id.orderAll);
        // Going back to all restores the same rows in the same order.
        assertEquals(all, rows(orders));
    }

    @Test
    public void anAccountWithoutOrdersShowsTheEmptyView() {
        MyOrderActivity orders = openOrders("13800000002", "abc654321");
        assertEquals(View.VISIBLE, orders.findViewById(R.id.Orderempty).getVisibility());
        assertEquals(View.GONE, list(orders).getVisibility());
    }

    @Test
    public void pullUpLoadsTheNextPageOfSix() {
        login(USER, PASSWORD);
        buyNow();
        buyNow();
        MyOrderActivity orders = openOrders(USER, PASSWORD);
        ListView list = list(orders);
        View pull = orders.findViewById(R.id.refresh_view);
        // Two new orders plus the five existing make seven, but the first page holds only six.
        assertEquals(6, list.getCount());
        scrollToEnd(list);
        // the last row of page 1 (SO10005), reached by scrolling, shows its own state
        List<String> last = texts(list.getChildAt(list.getChildCount() - 1));
        // The last row of page one is a completed order. The absence of the unpaid text checks
        // that the row does not show another order's state.
        assertTrue(last.toString(), last.contains("交易成功") && !last.contains("等待买家付款"));
        drag(pull, -300);
        waitFor("next page", () -> list.getCount() > 6);
        List<List<String>> shown = rows(orders);
        assertEquals(7, shown.size());
        // A set size equal to the list size means no row appears twice after page two is appended.
        assertEquals(7, new HashSet<>(shown).size());
        assertEquals("明光灯饰旗舰店", shown.get(6).get(0));
        assertTrue(shown.get(6).contains("交易关闭"));
        // A pull-up with no further page leaves the count at seven.
        drag(pull, -300);
        idle();
        assertEquals(7, list.getCount());
    }

    @Test
    public void reloadsByTabOrReturnStartAgainAtPageOne() {
        login(USER, PASSWORD);
        buyNow();
        buyNow();
        buyNow();
        ActivityController<MyOrderActivity> controller = openOrderList(USER, PASSWORD);
        MyOrderActivity orders = controller.get();
        // pull up on the unpaid tab, then on all: each order once
        tab(orders, R.id.orderChag);
        // With three new orders there are eight in all, over two pages of six. Pulling up on the
        // unpaid tab first must not leave its paging applied to the all tab.
        pullUp(orders);
        tab(orders, R.id.orderAll);
        List<List<String>> all = pullUp(orders);
        assertEquals(8, all.size());
        // all 8 shown, a state tab and back to all: pull up shows all 8 again
        tab(orders, R.id.orderSend);
        tab(orders, R.id.orderAll);
        // Leaving for a state tab and coming back resets paging, so one pull-up again brings all
        // eight in the same order.
        assertEquals(all, pullUp(orders));
        // back from an order's details: page 1, then page 2 on pull up
        controller.pause().stop().restart().start().resume();
        // Stopping and restarting the activity stands in for a visit to an order's details. On
        // return the list shows page one only (the first six), and one pull-up brings back all
        // eight.
        waitFor("reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(all.subList(0, 6), rows(orders));
        assertEquals(all, pullUp(orders));
    }

    @Test
    public void rowActionsPayCancelConfirmBuyAgainCallAndOpenTheShop() {
        MyOrderActivity orders = openOrders(USER, PASSWORD);
        // waiting for payment: pay opens the payment screen with the order's code and amount
        tab(orders, R.id.orderChag);
        // The unpaid tab has one row, MO10001. Its pay button passes the order as a serialized
        // Data under the key "1111:".
        View row = list(orders).getChildAt(0);
        row.findViewById(R.id.orderPay).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayMethodActivity.class.getName(), pay.getComponent().getClassName());
        Data order = (Data) pay.getSerializableExtra("1111:");
        assertEquals("MO10001", order.getMainOrderCode());
        // The amount travels as text, so 487.0 is compared as a string.
        assertEquals("487.0", order.getOrderAmount());
        // cancel closes it
        row.findViewById(R.id.orderCancle).performClick();
        // Cancelling the only unpaid order empties this tab, so the wait ends on the success toast
        // with the empty view shown. The closed tab then holds three rows.
        waitFor("cancelled", () -> "成功取消订单".equals(ShadowToast.getTextOfLatestToast())
                && orders.findViewById(R.id.Orderempty).getVisibility() == View.VISIBLE);
        tab(orders, R.id.orderShutdwon);
        assertEquals(3, rows(orders).size());
        // shipped: confirm receipt completes it
        tab(orders, R.id.orderRecieve);
        // Confirming receipt empties the shipped tab, and the completed tab then holds two rows
        // with the received order first.
        list(orders).getChildAt(0).findViewById(R.id.orderConfirmReceived).performClick();
        waitFor("received", () -> "成功".equals(ShadowToast.getTextOfLatestToast())
                && orders.findViewById(R.id.Orderempty).getVisibility() == View.VISIBLE);
        tab(orders, R.id.orderSuccess);
        List<List<String>> done = rows(orders);
        assertEquals(2, done.size());
        assertEquals("暖居家居生活馆", done.get(0).get(0));
        // buy again opens the goods of that row's order (SO10005: goods 4)
        list(orders).getChildAt(1).findViewById(R.id.buyArgin).performClick();
        // Row 1 is SO10005, whose goods is 4, so buy again opens goods details with goodsId 4.
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("4", again.getStringExtra("goodsId"));
        // waiting to ship: contact seller and the shop name
        tab(orders, R.id.orderSend);
        row = list(orders).getChildAt(0);
        row.findViewById(R.id.orderLinkSeller).performClick();
        // Contact seller shows a dialog holding the shop's phone number.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("0757-88880002"));
        row.findViewById(R.id.itemStoreName).performClick();
        Intent shop = shadowOf(orders).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        // Here the shop id is put as an int and read with getIntExtra, unlike the string ids in
        // the home page intents.
        assertEquals(2, shop.getIntExtra("shopId", 0));
    }

    @Test
    public void callingTheSellerKeepsThePagesShownForTheNextPullUp() {
        login(USER, PASSWORD);
        // Eight more orders bring the account to thirteen. Page one holds six, and one pull-up
        // brings the list to twelve.
        for (int i = 0; i < 8; i++) {
            buyNow();
        }
        MyOrderActivity orders = openOrders(USER, PASSWORD);
        assertEquals(12, pullUp(orders).size());
        // Calling the seller opens a dialog over the list, which is then dismissed. The next
        // pull-up must append the thirteenth row without reloading or repeating the pages already
        // shown.
        list(orders).getChildAt(0).findViewById(R.id.orderLinkSeller).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // scrolls on until the last row is in view
        ListView list = list(orders);
        // Scrolling happens inside the wait's condition, one 300-pixel step per check, until the
        // last row is fully in view.
        waitFor("the list's end", () -> {
            list.scrollListBy(300);
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
        });
        List<List<String>> shown = pullUp(orders);
        assertEquals(13, shown.size());
        assertEquals(13, new HashSet<>(shown).size());
    }
}
