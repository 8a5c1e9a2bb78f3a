/*
 * Static helpers shared by the screens: starting an activity, formatting money, looking up a tier
 * discount, drawing banner dots, opening a web page and comparing version names. None of them
 * keeps state between calls.
 */
package com.example.zgwk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.zgwk.R;
import com.example.zgwk.entity.Goods;

import java.util.List;

/**
 * 公共方法
 */
public class Common {

    /**
     * 跳转到指定界面
     */
    public static void startActivty(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A context that is not an Activity has no task of its own, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 带一个String参数跳转到指定界面
     */
    public static void startActivty(Context context, Class<?> cls, String key, String value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 保留两位小数
     */
    public static String left2Num(double num) {
        // Uses the default locale, so the decimal separator follows the device; 3.456 gives
        // "3.46".
        return String.format("%.2f", num);
    }

    /**
     * 根据购买数量取梯度折扣(以10为基数)，没有对应梯度时为10
     */
    public static double changePriceByCount(Goods goods, int count) {
        // Scans the tiers in list order and returns the first whose inclusive range holds count.
        // With tiers [1 to 9: 9.5] and [10 to 99: 9.0], a count of 10 returns 9.0. A count of 100,
        // or a null list, falls through to the last line.
        List<Goods.DiscountList> discountList = goods.getDiscountList();
        if (discountList != null) {
            for (Goods.DiscountList item : discountList) {
                if (count >= item.getBeginCount() && count <= item.getEndCount()) {
                    return item.getDiscount();
                }
            }
        }
        return 10;
    }

    /**
     * 初始化轮播图下方的小圆点
     */
    public static void initPoints(List<ImageView> list, LinearLayout llPoint, Context context, int current) {
        // Clears the old dots first, so calling again redraws them instead of appending more.
        llPoint.removeAllViews();
        // Converts 5 dp to pixels by the screen density: a density of 2.0 gives a 10 px margin on
        // each side, and the cast truncates any fraction.
        int margin = (int) (5 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            ImageView point = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            point.setLayoutParams(params);
            // If current lies outside 0 to size-1, every dot gets the plain drawable.
            if (i == current) {
                point.setBackgroundResource(R.drawable.banner_roll_orange);
            } else {
                point.setBackgroundResource(R.drawable.banner_roll);
            }
            llPoint.addView(point);
        }
    }

    /**
     * 在WebView中打开网页
     */
    public static void lookWebView(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * 给定版本比已安装的版本新时返回true
     */
    public static boolean isNeedUpdate(Context context, String version) {
        String installed;
        try {
            installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the installed version cannot be read, no update is reported.
            return false;
        }
        // Compares the dot-separated numbers from left to right, padding the shorter list with 0.
        // "1.2.1" against "1.2" compares 1 with 0 and returns true; "1.2.0" against "1.2" ends
        // equal and returns false. A part that is not a number makes parseInt throw
        // NumberFormatException.
        String[] newParts = version.split("\\.");
        String[] oldParts = installed.split("\\.");
        int length = Math.max(newParts.length, oldParts.length);
        for (int i = 0; i < length; i++) {
            int newNum = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
            int oldNum = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
            if (newNum != oldNum) {
                return newNum > oldNum;
            }
        }
        return false;
    }
}
