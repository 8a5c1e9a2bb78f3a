/*
 * Robolectric tests that drive the shipping-address screens against the server that startServer
 * brings up before each test. The list screen is reached from the main screen's tab. Each edit
 * screen is built by hand from the intent the list starts. The helpers share the listScreen
 * controller, so openList has to run first: rows and backToList read the list it holds, and add
 * goes from the list to the edit screen, the region popup and save. A return to the list is
 * simulated by cycling the controller's lifecycle, and the list is then expected to load again
 * with a new adapter.
 */
package com.example.zgwk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.userInfo.EditShoppingAddressActivity;
import com.example.zgwk.userInfo.ShoppingAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.example.zgwk.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Set only by openList and read by rows, backToList, editScreen and add, so each test calls
     * openList before any of them.
     */
    private ActivityController<ShoppingAddressActivity> listScreen;

    @Before
    public void setUp() {
        startServer();
    }

    /** Logs in and opens the address list from the "me" tab. */
    private ShoppingAddressActivity openList() {
        login(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu3).performClick();
        idle();
        main.findViewById(R.id.tvUserAddress).performClick();
        // Robolectric records a started intent instead of opening the screen, so the list activity
        // is built here from that intent once it is checked to target ShoppingAddressActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoppingAddressActivity.class.getName(), next.getComponent().getClassName());
        listScreen = Robolectric.buildActivity(ShoppingAddressActivity.class, next).setup();
        return listScreen.get();
    }

    /** The rows on screen once the list holds count addresses. */
    private List<View> rows(int count) {
        ListView list = listScreen.get().findViewById(R.id.lvShopList);
        // Each poll advances the main looper by 20 ms so posted load callbacks can run. The wait
        // ends only when the adapter holds exactly count items and at least one row is laid out.
        // The returned views are just the laid-out children, so on a short screen they can be
        // fewer than count.
        waitFor(count + " rows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() > 0;
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Comes back to the list from a screen above it; the list loads again. */
    private List<View> backToList(int count) {
        ListView list = listScreen.get().findViewById(R.id.lvShopList);
        // The adapter shown before returning is kept so the wait below passes only once a
        // different adapter is set; this relies on each reload installing a new adapter.
        Object shown = list.getAdapter();
        // Pause, stop, restart, start and resume are the steps an activity goes through when a
        // screen above it closes, and they make the list load again.
        listScreen.pause().stop().restart().start().resume();
        waitFor("the list loaded again", () -> list.getAdapter() != shown);
        return rows(count);
    }

    /**
     * The checked state of the row's ivXuanzhong button is what marks the default address.
     */
    private static boolean isDefault(View row) {
        return ((CompoundButton) row.findViewById(R.id.ivXuanzhong)).isChecked();
    }

    /**
     * Takes the list screen's next started intent and so removes it from the queue; a later check
     * of that queue sees only starts made after this call.
     */
    private EditShoppingAddressActivity editScreen() {
        Intent next = shadowOf(listScreen.get()).getNextStartedActivity();
        assertEquals(EditShoppingAddressActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditShoppingAddressActivity.class, next).setup().get();
    }

    private static void type(EditShoppingAddressActivity edit, int id, String value) {
        ((TextView) edit.findViewById(id)).setText(value);
    }

    /**
     * The latest toast is read only after the edit screen is finishing, so the success message
     * checked is the one from this save.
     */
    private static void save(EditShoppingAddressActivity edit) {
        edit.findViewById(R.id.btnConfirmAdd).performClick();
        waitFor("address saved", edit::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    /** Adds an address in 北京市,北京市,东城区 (the region picker's first choice) from the list. */
    private void add(String name, String phone, boolean asDefault) {
        listScreen.get().findViewById(R.id.btnAddshopAddress).performClick();
        EditShoppingAddressActivity edit = editScreen();
        type(edit, R.id.etAddName, name);
        type(edit, R.id.etAddPhone, phone);
        type(edit, R.id.etAddCode, "100010");
        type(edit, R.id.etAddDetailLocation, "长安街1号");
        edit.findViewById(R.id.tvLocation).performClick();
        // The region popup's confirm is pressed without scrolling any wheel, which is why the list
        // later shows '北京市 北京市 东城区长安街1号'.
        PopupWindow region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        region.getContentView().findViewById(R.id.btn_confirm).performClick();
        // performClick toggles the box, so asking for a default relies on the box starting
        // unchecked for a new address.
        if (asDefault) {
            edit.findViewById(R.id.cbDefaultAddress).performClick();
        }
        save(edit);
    }

    @Test
    public void addEditSetDefaultAndDeleteAddresses() {
        openList();
        List<View> rows = rows(2);
        // Two seeded addresses, the first being the default; a row's texts come in the order name,
        // phone, region joined with the detail, then the default label.
        assertEquals(List.of("张三", "13800000001", "广东省 广州市 天河区体育西路1号", "默认地址"), texts(rows.get(0)));
        assertTrue(isDefault(rows.get(0)));
        assertFalse(isDefault(rows.get(1)));

        // A new default address lands at the end as row 2 and takes the default away from row 0,
        // leaving one checked row.
        add("王五", "13500000003", true);
        rows = backToList(3);
        assertEquals(List.of("王五", "13500000003", "北京市 北京市 东城区长安街1号", "默认地址"), texts(rows.get(2)));
        assertTrue(isDefault(rows.get(2)));
        assertFalse(isDefault(rows.get(0)));

        // Editing row 1 opens a prefilled form whose region is comma-joined, while the list shows
        // it space-joined; clicking the box makes this address the default and clears row 2.
        rows.get(1).findViewById(R.id.ivEditMsg).performClick();
        EditShoppingAddressActivity edit = editScreen();
        assertEquals("李四", ((TextView) edit.findViewById(R.id.etAddName)).getText().toString());
        assertEquals("上海市,上海市,浦东新区", ((TextView) edit.findViewById(R.id.tvLocation)).getText().toString());
        type(edit, R.id.etAddDetailLocation, "世纪大道200号");
        edit.findViewById(R.id.cbDefaultAddress).performClick();
        save(edit);
        rows = backToList(3);
        assertEquals("上海市 上海市 浦东新区世纪大道200号", texts(rows.get(1)).get(2));
        assertTrue(isDefault(rows.get(1)));
        assertFalse(isDefault(rows.get(2)));

        // Deleting needs the confirm dialog's positive button; the two remaining rows keep their
        // order afterwards.
        rows.get(0).findViewById(R.id.ivEditMsg).performClick();
        edit = editScreen();
        edit.findViewById(R.id.deleteAddress).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("address deleted", edit::isFinishing);
        rows = backToList(2);
        assertEquals("李四", texts(rows.get(0)).get(0));
        assertEquals("王五", texts(rows.get(1)).get(0));
    }

    @Test
    public void atMostFiveAddresses() {
        // Three adds on top of the two seeded rows reach the cap of five.
        openList();
        rows(2);
        add("王五", "13500000003", false);
        backToList(3);
        add("赵六", "13700000004", false);
        backToList(4);
        add("孙七", "15800000005", false);
        backToList(5);

        // With five rows the add button only shows a toast. editScreen already took each earlier
        // started intent, so a null here means this click started nothing.
        listScreen.get().findViewById(R.id.btnAddshopAddress).performClick();
        assertEquals("收货地址最多为5个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(listScreen.get()).getNextStartedActivity());
    }

    @Test
    public void defaultPickedInTheListIsKeptByTheServer() {
        openList();
        List<View> rows = rows(2);
        // Tapping the box in the list saves the default straight away. The reload through
        // backToList then shows that the server kept it, not just the row's view state.
        rows.get(1).findViewById(R.id.ivXuanzhong).performClick();
        waitFor("default saved", () -> "已设置为默认收获地址".equals(ShadowToast.getTextOfLatestToast()));
        rows = backToList(2);
        assertFalse(isDefault(rows.get(0)));
        assertTrue(isDefault(rows.get(1)));
    }

    @Test
    public void savingAnAddressDeletedMeanwhileSaysSoAndCanBeSentAgain() {
        openList();
        // Both edit screens come from the same row, so they edit the same address.
        View row = rows(2).get(1);
        row.findViewById(R.id.ivEditMsg).performClick();
        EditShoppingAddressActivity edit = editScreen();
        // the same address deleted from a second edit screen, as from another phone
        row.findViewById(R.id.ivEditMsg).performClick();
        EditShoppingAddressActivity other = editScreen();
        other.findViewById(R.id.deleteAddress).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("address deleted", other::isFinishing);
        // Two saves show the refusal repeats and the screen stays open; the toast is reset each
        // round so the second wait cannot pass on the first round's toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            edit.findViewById(R.id.btnConfirmAdd).performClick();
            waitFor("refused", () -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(edit.isFinishing());
    }

    @Test
    public void scrollingAwayAndBackKeepsTheDefaultOnItsRow() {
        openList();
        // Two adds bring the list to four rows before the scrolling below.
        add("王五", "13500000003", false);
        backToList(3);
        add("赵六", "13700000004", false);
        backToList(4);
        ListView list = listScreen.get().findViewById(R.id.lvShopList);
        // Scrolls down by 300 twice and back up by 300 twice, with idle() after each step, ending
        // where it began; the recycled row views must still put the default mark on the first row
        // only.
        for (int dy : new int[] {300, 300, -300, -300}) {
            list.scrollListBy(dy);
            idle();
        }
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("张三", texts(list.getChildAt(0)).get(0));
        assertTrue(isDefault(list.getChildAt(0)));
        assertFalse(isDefault(list.getChildAt(1)));
    }
}
