/*
 * Base StringCallback that shows ConnNet.loading in onBefore and dismisses it in onAfter;
 * subclasses supply the rest of the callback.
 */
package com.example.zgwk.callBack;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;

import com.example.zgwk.utils.ConnNet;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求网络时显示加载动画，请求结束(成功或失败)后关闭
 */
public abstract class StringDialogCallback extends StringCallback {

    private Activity activity;
    private Dialog dialog;

    public StringDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // No dialog is made for a finishing activity; dialog then stays null and onAfter skips the
        // dismiss.
        if (!activity.isFinishing()) {
            dialog = ConnNet.loading(activity);
            dialog.show();
        }
    }

    @Override
    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onAfter(isFromCache, s, call, response, e);
        // The isDestroyed check keeps dismiss away from a dialog whose activity is gone.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
