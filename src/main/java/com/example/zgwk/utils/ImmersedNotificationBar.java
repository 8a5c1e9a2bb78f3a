/*
 * Sets the status bar of the held activity's window to a colour value. The translucent flag is
 * cleared and system-bar drawing is enabled first, because setStatusBarColor takes effect only
 * with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
 */
package com.example.zgwk.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 改变状态栏颜色
 */
public class ImmersedNotificationBar {

    private Activity activity;

    public ImmersedNotificationBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param color 颜色值(不是资源id)
     */
    public void setStateBarColor(int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
