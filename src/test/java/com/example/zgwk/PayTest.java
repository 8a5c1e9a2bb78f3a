/*
 * Checks paying order MO10001 and the two result pages. PayTask.setResultStatusForTest decides the
 * outcome: when it is left null, paying leads to the fail page, and when it is set to 9000, paying
 * leads to the success page. tearDown resets the status to null. Each result page loads the
 * order's address and has a button that moves on (pay again, or go home), and its check-order
 * button opens the order list.
 */
package com.example.zgwk;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alipay.sdk.app.PayTask;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.entity.Data;
import com.example.zgwk.pay.PayFailActivity;
import com.example.zgwk.pay.PayMethodActivity;
import com.example.zgwk.pay.PaySuccessActivity;
import com.example.zgwk.userInfo.MyOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.zgwk.CartTest.text;
import static com.example.zgwk.ConfirmOrderTest.started;
import static com.example.zgwk.StoreTestSupport.texts;
import static com.example.zgwk.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paying an unpaid order through the Alipay stand-in, and the result pages. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        StoreTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The status is shared across tests, so it is cleared after every test, including one that
        // failed.
        PayTask.setResultStatusForTest(null);
    }

    /** The pay screen for the catalog's unpaid order MO10001, as the order list's pay button opens it. */
    private static PayMethodActivity payScreen(Intent intent) {
        PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();
        // The amount extra "487.0" is shown with a currency sign and two decimals.
        assertEquals("￥487.00", text(pay.getWindow().getDecorView(), R.id.payAmount));
        return pay;
    }

    @Test
    public void unpaidOpensFailPageThatPaysAgain() {
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        // Uses the same Data key and values that the order-details pay button sends.
        PayMethodActivity pay = payScreen(new Intent().putExtra("1111:", new Data("MO10001", "487.0")));
        pay.findViewById(R.id.llToPay).performClick();

        Intent toFail = started(pay, PayFailActivity.class);
        // The fail page is built from the intent the pay screen started, which carries the order.
        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class, toFail).setup().get();
        waitFor("order address", () -> texts(fail).contains("收货人：张三"));
        assertTrue(texts(fail).containsAll(java.util.List.of("支付失败！", "MO10001", "13800000001", "广东省广州市天河区体育西路1号")));

        fail.findViewById(R.id.pay_successOrNot).performClick();
        payScreen(started(fail, PayMethodActivity.class));
        // Builds a second fail page from the same intent, because the first one has already
        // started the pay screen; this lets the check-order button be tested on its own.
        PayFailActivity again = Robolectric.buildActivity(PayFailActivity.class, toFail).setup().get();
        again.findViewById(R.id.check_order).performClick();
        started(again, MyOrderActivity.class);
    }

    @Test
    public void paidOpensSuccessPageThatGoesHome() throws Exception {
        // Set before paying so that the pay call reports success.
        PayTask.setResultStatusForTest("9000");
        StoreTestSupport.login(StoreTestSupport.USER, StoreTestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main screen off its home tab first, so that going back home can be seen to
        // switch tabs.
        main.findViewById(R.id.ll_menu2).performClick();
        StoreTestSupport.idle();
        assertTrue(main.findViewById(R.id.iv_menu_2).isSelected());

        PayMethodActivity pay = payScreen(new Intent().putExtra("1111:", new Data("MO10001", "487.0")));
        pay.findViewById(R.id.llToPay).performClick();
        Intent toSuccess = started(pay, PaySuccessActivity.class);
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, toSuccess).setup().get();
        waitFor("order address", () -> texts(success).contains("收货人：张三"));
        assertTrue(texts(success).containsAll(java.util.List.of("支付成功！", "MO10001", "广东省广州市天河区体育西路1号")));

        success.findViewById(R.id.pay_successOrNot).performClick();
        Intent home = started(success, MainActivity.class);
        // The running MainActivity is brought back (not a second one), showing its home tab.
        ActivityInfo info = main.getPackageManager().getActivityInfo(home.getComponent(), 0);
        // The intent is not delivered to main here. The test checks the target's singleTask launch
        // mode, then checks after idling that the running main screen is back on its home tab.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        StoreTestSupport.idle();
        assertTrue(main.findViewById(R.id.iv_menu_0).isSelected());
        assertFalse(main.findViewById(R.id.iv_menu_2).isSelected());

        PaySuccessActivity again = Robolectric.buildActivity(PaySuccessActivity.class, toSuccess).setup().get();
        again.findViewById(R.id.check_order).performClick();
        started(again, MyOrderActivity.class);
    }
}
