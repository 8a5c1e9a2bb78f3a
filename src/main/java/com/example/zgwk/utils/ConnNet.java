/*
 * Groups static Android helpers: a connectivity check, a bottom dialog that shows a phone number
 * and calls it when tapped, a centered loading-animation dialog, and a screen-width lookup.
 * showTel and loading both assign the same static dialog and view fields, so those fields point at
 * whatever the latest call built. showTel shows its dialog itself, while loading only builds its
 * dialog and hands it back for the caller to show and dismiss.
 */
package com.example.zgwk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zgwk.R;

public class ConnNet {
    private static TextView shopTel;
    private static TextView tvQuite;
    private static View viewPhone;
    private static Dialog dialog;
    private static ImageView loadingImg;
    private static AnimationDrawable animationDrawable;

    /**
     * 判断是否联网
     */
    public static boolean isConnect(Context context) {
        // 获取手机所有连接管理对象（包
        // 括对wi-fi,net等连接的管理）
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Connected means an active network exists, reports isConnected, and is in state
                // CONNECTED; no active network gives false.
                if (info != null && info.isConnected()) {
                    // 判断当前网络是否已经连接
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while querying is logged under the tag "error" and the method
            // falls through to false.
            Log.v("error", e.toString());
        }
        return false;
    }

    private static void callBoss(Context context, String tel) {
        // ACTION_CALL starts the call directly rather than opening the dialer, so starting it
        // needs the CALL_PHONE permission; the number is appended to "tel:" exactly as given.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    public static void showTel(final Context context, final String tel) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewPhone = LayoutInflater.from(context).inflate(R.layout.shop_tel_info, null);
        shopTel = (TextView) viewPhone.findViewById(R.id.shopTelphone);
        tvQuite = (TextView) viewPhone.findViewById(R.id.tvQuite);
        shopTel.setText(tel);
        // Tapping this view places the call straight away but does not dismiss the dialog;
        // touching outside closes it.
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBoss(context, tel);
            }
        });
        dialog.setContentView(viewPhone);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置显示到底部
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // lp is the window's attribute object; the full width only takes effect once setAttributes
        // hands it back, giving a sheet pinned to the bottom edge.
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 加载动画Dialog
     * @param context
     */
    public static Dialog loading(Context context){
         dialog = new Dialog(context, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewPhone = LayoutInflater.from(context).inflate(R.layout.dialog,null);
        loadingImg = (ImageView) viewPhone.findViewById(R.id.dialogLoading);
        // The image in R.layout.dialog must carry an AnimationDrawable or this cast throws; the
        // animation starts before the dialog is shown.
        animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animationDrawable.start();
        dialog.setContentView(viewPhone);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Returned unshown, so the caller must call show() and later dismiss().
        return dialog;
    }

    /**
     * An instance method, so it needs a ConnNet object; it returns the default display's width in
     * pixels for the current orientation.
     */
    public int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;

    }
}
