/*
 * Robolectric tests for adding goods to the cart from the goods details screen and for working
 * with the main screen's cart tab. The static helpers find a view by its shown text, climb to the
 * row holding a given id and wait on totals, and ConfirmOrderTest reuses them. serverAdd changes
 * the cart on the server over HTTP with the saved login token, so tests log in, add, and then open
 * the cart to see those goods. Other cases cover the login prompt before adding, checks and totals
 * with quantity discounts, count limits, pull to refresh and load more, and what survives leaving
 * the cart tab.
 */
package com.example.zgwk;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.Collections;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding to the cart from the goods details and working with the cart tab. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    /**
     * Builds the details screen for goodsId and waits until goodsName is among its texts, so
     * callers get a screen whose data has loaded.
     */
    static GoodsDetailsActivity details(String goodsId, String goodsName) {
        Intent intent = new Intent().putExtra("goodsId", goodsId);
        GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        waitFor("goods details", () -> texts(details).contains(goodsName));
        return details;
    }

    /** The first shown view under root whose text is text. */
    static View viewWithText(View root, String text) {
        // Searches depth-first in child order and returns the first match. A view that is not
        // visible hides its whole subtree, so text under a hidden parent is never found. Returns
        // null when nothing matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the SKU window from button, picks the SKU showing value and returns the window's view. */
    static View chooseSku(GoodsDetailsActivity details, int button, String value) {
        // The popup is taken as the application's latest one, so the button click is expected to
        // open it at once.
        details.findViewById(button).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        // idle() runs before the lookup so the SKU options are in place. If no shown view has the
        // text, viewWithText returns null and the click throws NullPointerException.
        StoreTestSupport.idle();
        viewWithText(content, value).performClick();
        return content;
    }

    /**
     * Each call builds a new main screen, so a second call shows the cart as loaded again;
     * ll_menu2 is the cart tab.
     */
    static MainActivity openCart(String shown) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu2).performClick();
        waitFor("cart showing " + shown, () -> texts(main).contains(shown));
        return main;
    }

    @Test
    public void addToCartFromGoodsDetailsAfterItsLoginPrompt() {
        // The controller is kept so the screen can be paused and resumed around the login, as if
        // the login screen had opened over it and then closed.
        ActivityController<GoodsDetailsActivity> controller =
                Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "1")).setup();
        GoodsDetailsActivity details = controller.get();
        waitFor("goods details", () -> texts(details).contains("北欧客厅吊灯"));
        // Without a login, the add button starts LoginActivity instead of adding anything.
        details.findViewById(R.id.btnAddToSC).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        controller.restart().start().resume();

        // pop_add raises the count once and btnConfirmw confirms the choice, which the params line
        // then shows; the second tap on the add button performs the actual add.
        View pop = chooseSku(details, R.id.btnAddToSC, "金色");
        pop.findViewById(R.id.pop_add).performClick();
        pop.findViewById(R.id.btnConfirmw).performClick();
        assertEquals("颜色:金色,功率:36W", ((TextView) details.findViewById(R.id.tvGoodsParams)).getText().toString());
        details.findViewById(R.id.btnAddToSC).performClick();
        waitFor("added toast", () -> "已加入采购单".equals(ShadowToast.getTextOfLatestToast()));

        // The cart is expected to show the shop, the chosen SKU's text, count 2 and the total
        // ￥1078.00.
        MainActivity main = openCart("北欧客厅吊灯");
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("明光灯饰旗舰店"));
        assertTrue(shown.toString(), shown.contains("颜色:金色,功率:36W"));
        assertTrue(shown.toString(), shown.contains("2"));
        assertTrue(shown.toString(), shown.contains("￥1078.00"));
    }
    /** Puts count of a SKU into the logged-in user's cart on the server, as another device would. */
    static void serverAdd(int shopId, int skuId, int count) {
        // The token comes from the shared preferences written at login, so this must run after
        // login.
        String token = (String) new SpUtil(RuntimeEnvironment.getApplication()).readDataFromSharedPreferences().get("token");
        try {
            // setDoOutput makes HttpURLConnection send a POST with the form body below, and asking
            // for the response code completes the request. Any I/O error becomes an AssertionError
            // that fails the test.
            HttpURLConnection c = (HttpURLConnection) new URL(SDKUtils.URL_ADD2CART).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("token=" + token + "&shopId=" + shopId + "&goodsSkuId=" + skuId
                    + "&goodsCount=" + count).getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The nearest ancestor of view (or view itself) holding a view with id. */
    static View rowOf(View view, int id) {
        // Climbs parents until one contains id, so the id must exist somewhere in an ancestor's
        // subtree; otherwise the climb runs off the top of the view tree and fails.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The goods row is the nearest ancestor of the name that holds a cbGoods checkbox, so buttons
     * found in it belong to that goods and not to another row.
     */
    static View goodsRow(MainActivity main, String goodsName) {
        return rowOf(viewWithText(main.getWindow().getDecorView(), goodsName), R.id.cbGoods);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Both values are read in the same poll, so the wait ends only when the checked total and the
     * checked count match the expected pair together.
     */
    static void waitForTotal(MainActivity main, String pay, String count) {
        waitFor("total " + pay + " " + count, () -> pay.equals(text(main.getWindow().getDecorView(), R.id.tvAllCheckedPay))
                && count.equals(text(main.getWindow().getDecorView(), R.id.tvAllCheckedCount)));
    }

    @Test
    public void cartChecksCountsAndDeletes() {
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        // Nine of SKU 4001 in shop 2 and two of SKU 7001 in shop 3. The expected totals imply
        // ￥9.90 each for the first with no discount at 9 (9 × 9.90 = 89.10) and ￥25.00 for the
        // pair.
        serverAdd(2, 4001, 9);
        serverAdd(3, 7001, 2);
        MainActivity main = openCart("LED球泡灯");
        View shop2 = rowOf(viewWithText(main.getWindow().getDecorView(), "星辉照明专营店"), R.id.tvShopTotalpay);
        assertEquals("共9件，合计", text(shop2, R.id.tvShopTotalCount));
        assertEquals("￥89.10", text(shop2, R.id.tvShopTotalpay));
        View shop3 = rowOf(viewWithText(main.getWindow().getDecorView(), "暖居家居生活馆"), R.id.tvShopTotalpay);
        assertEquals("￥25.00", text(shop3, R.id.tvShopTotalpay));

        // Submitting with nothing checked is refused with a toast.
        main.findViewById(R.id.btnConfirmPay).performClick();
        assertEquals("请至少选中一个商品", ShadowToast.getTextOfLatestToast());
        goodsRow(main, "LED球泡灯").findViewById(R.id.cbGoods).performClick();
        waitForTotal(main, "￥89.10", "共9件");
        // Going from 9 to 10 brings the 9.5折 rate: 10 × 9.90 = 99.00, and × 0.95 = 94.05.
        goodsRow(main, "LED球泡灯").findViewById(R.id.btnUp).performClick();
        waitForTotal(main, "￥94.05", "共10件");
        assertEquals("9.5折", text(goodsRow(main, "LED球泡灯"), R.id.tvPriceDiscount));
        // Checking shop 3 adds its ￥25.00 and 2 items: 94.05 + 25.00 = 119.05 for 12 items. The
        // first check-all tap then clears every check, and the second restores them all.
        shop3.findViewById(R.id.cbStore).performClick();
        waitForTotal(main, "￥119.05", "共12件");
        main.findViewById(R.id.cbCheckedAll).performClick();
        waitForTotal(main, "￥0.00", "共0件");
        main.findViewById(R.id.cbCheckedAll).performClick();
        waitForTotal(main, "￥119.05", "共12件");

        // Typing 50 in the count dialog gives the expected 470.50 with the rate changed to 9.0折:
        // 50 × 9.90 = 495.00, × 0.9 = 445.50, plus 25.00 = 470.50, for 52 items.
        goodsRow(main, "LED球泡灯").findViewById(R.id.etGoodsCount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_amount)).setText("50");
        dialog.findViewById(R.id.changeNum_confirm).performClick();
        waitForTotal(main, "￥470.50", "共52件");

        // Edit mode turns the submit button into a delete button. Here the check-all tap clears
        // the checks left from above, so after the switch is checked only it is deleted, as the
        // later assertions on the bulb's count show.
        main.findViewById(R.id.tvEditShopCart).performClick();
        assertEquals("删除", text(main.getWindow().getDecorView(), R.id.btnConfirmPay));
        main.findViewById(R.id.cbCheckedAll).performClick();
        goodsRow(main, "单开墙壁开关").findViewById(R.id.cbGoods).performClick();
        main.findViewById(R.id.btnConfirmPay).performClick();
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        StoreTestSupport.idle();
        assertFalse(texts(main).contains("单开墙壁开关"));

        // A new main screen loads the cart again, showing that the server kept the delete, the
        // count of 50 and its 9.0折 rate.
        MainActivity reopened = openCart("LED球泡灯");
        assertFalse(texts(reopened).contains("单开墙壁开关"));
        assertEquals("50", text(goodsRow(reopened, "LED球泡灯"), R.id.etGoodsCount));
        assertEquals("9.0折", text(goodsRow(reopened, "LED球泡灯"), R.id.tvPriceDiscount));
    }
    /**
     * Sends down, two moves and up to refresh_view at x = 50, with event times 0 to 30 ms and the
     * first move halfway (10 to 400 passes through 205). A fromY below toY pulls down to refresh;
     * a fromY above toY pulls up to load more.
     */
    private static void pull(MainActivity main, float fromY, float toY) {
        View layout = main.findViewById(R.id.refresh_view);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Opens the bulb's count dialog, types count and confirms it.
     */
    private static void setCountInDialog(MainActivity main, String count) {
        goodsRow(main, "LED球泡灯").findViewById(R.id.etGoodsCount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_amount)).setText(count);
        dialog.findViewById(R.id.changeNum_confirm).performClick();
    }

    @Test
    public void countStaysWithinOneAndStockAndPullsReload() {
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        serverAdd(2, 4001, 1);
        MainActivity main = openCart("LED球泡灯");
        // At count 1 the minus button is refused. Stock is expected to be 999, so 1000 is refused,
        // 999 is accepted, and plus is then refused.
        goodsRow(main, "LED球泡灯").findViewById(R.id.btnDown).performClick();
        assertEquals("购买数量最少为1", ShadowToast.getTextOfLatestToast());
        setCountInDialog(main, "1000");
        assertEquals("所选数量超出库存", ShadowToast.getTextOfLatestToast());
        setCountInDialog(main, "999");
        waitFor("count 999", () -> "999".equals(text(goodsRow(main, "LED球泡灯"), R.id.etGoodsCount)));
        goodsRow(main, "LED球泡灯").findViewById(R.id.btnUp).performClick();
        assertEquals("已经是最大库存", ShadowToast.getTextOfLatestToast());

        // Goods added on the server after the cart loaded appear only after the pull-down refresh,
        // which also keeps the count of 999 set above.
        serverAdd(3, 7001, 2);
        pull(main, 10, 400);
        waitFor("refreshed cart", () -> texts(main).contains("单开墙壁开关"));
        assertEquals("999", text(goodsRow(main, "LED球泡灯"), R.id.etGoodsCount));
        // Two pull-ups about 1.5 s apart, timed on the wall clock. Afterwards each shop heading
        // must appear exactly once, so loading more must not repeat shops already shown.
        pull(main, 400, 10);
        long end = System.currentTimeMillis() + 1500;
        waitFor("load more", () -> System.currentTimeMillis() > end);
        pull(main, 400, 10);
        StoreTestSupport.idle();
        List<String> shown = texts(main);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "星辉照明专营店"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "暖居家居生活馆"));
    }

    /**
     * The cart list uses the platform's list id. Its adapter object is replaced whenever the cart
     * loads again, which leaveAndReturn relies on.
     */
    private static Object cartAdapter(MainActivity main) {
        return ((ListView) main.findViewById(android.R.id.list)).getAdapter();
    }

    /** Goes to the home tab and back to the cart, and waits for the cart to reload. */
    private static void leaveAndReturn(MainActivity main) {
        // ll_menu0 is the home tab. The wait ends only when a non-null adapter different from the
        // earlier one is set.
        Object before = cartAdapter(main);
        main.findViewById(R.id.ll_menu0).performClick();
        StoreTestSupport.idle();
        main.findViewById(R.id.ll_menu2).performClick();
        waitFor("the reloaded cart", () -> cartAdapter(main) != null && cartAdapter(main) != before);
    }

    @Test
    public void backInTheCartOnlyItsReloadedChecksCount() {
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        serverAdd(2, 4001, 1);
        MainActivity main = openCart("LED球泡灯");
        // The pull-up replaces the adapter, and the wait on a different adapter shows the pages
        // were gathered before the server gets new goods.
        Object firstPage = cartAdapter(main);
        pull(main, 400, 10);
        waitFor("the pages gathered", () -> cartAdapter(main) != firstPage);
        // These goods reach the cart only through the reload on return, and the delete at the end
        // of this test relies on that.
        serverAdd(3, 7001, 2);

        // The cart reloads unchecked on return; submitting then asks for a check.
        goodsRow(main, "LED球泡灯").findViewById(R.id.cbGoods).performClick();
        waitForTotal(main, "￥9.90", "共1件");
        leaveAndReturn(main);
        waitForTotal(main, "￥0.00", "共0件");
        main.findViewById(R.id.btnConfirmPay).performClick();
        assertEquals("请至少选中一个商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Delete mode stays, and goods checked before leaving are not deleted.
        main.findViewById(R.id.tvEditShopCart).performClick();
        goodsRow(main, "LED球泡灯").findViewById(R.id.cbGoods).performClick();
        leaveAndReturn(main);
        assertEquals("删除", text(main.getWindow().getDecorView(), R.id.btnConfirmPay));
        ShadowToast.reset();
        main.findViewById(R.id.btnConfirmPay).performClick();
        assertEquals("请至少选中一个商品", ShadowToast.getTextOfLatestToast());

        // A delete works on the reloaded list, so the deleted goods leave the screen.
        goodsRow(main, "单开墙壁开关").findViewById(R.id.cbGoods).performClick();
        main.findViewById(R.id.btnConfirmPay).performClick();
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        StoreTestSupport.idle();
        assertFalse(texts(main).contains("单开墙壁开关"));
        assertTrue(texts(main).contains("LED球泡灯"));
    }
}
