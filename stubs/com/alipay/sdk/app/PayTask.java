// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; no payment can be settled here).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every payment as cancelled by the user (resultStatus 6001, unpaid). Only a test may make
 * it answer otherwise, through {@link #setResultStatusForTest}.
 */
public class PayTask {

    private static final String CANCELLED = "6001";
    private static final String PAID = "9000";

    private static volatile String resultStatusForTest = CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only; nothing in the app calls it. The status holds for every later pay() until the
     * next call; null restores the default 6001. With "9000" the result holds the orderInfo.
     */
    public static void setResultStatusForTest(String status) {
        resultStatusForTest = status == null ? CANCELLED : status;
    }

    /** Returns at once (the real one blocks while the cashier is shown); isShowPayLoading is ignored. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatusForTest;
        String memo = "";
        String result = "";
        if (CANCELLED.equals(status)) {
            memo = "\u7528\u6237\u4e2d\u9014\u53d6\u6d88";
        } else if (PAID.equals(status)) {
            result = orderInfo + "&success=\"true\"";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
