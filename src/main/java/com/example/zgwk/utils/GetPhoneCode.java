/*
 * Drives an SMS verification-code request guarded by an image captcha, then turns the request
 * button into a countdown. getCode or getCodeForRegister checks the phone number, then
 * showImgCodeDialog loads a captcha for this device; confirming adds the typed text to the
 * caller's map as "imgCode" and sends it, with this object as the callback, to the normal or the
 * registration URL. A "200" reply disables the button, starts a once-a-second countdown through
 * the handler, and passes "data:" plus the reply's data to the caller's callback. The map, the
 * register flag, the dialog and the seconds counter are shared across these steps.
 */
package com.example.zgwk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zgwk.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneCode implements IOAuthCallBack {
    private Context context;
    private IOAuthCallBack callBack;
    private Button btnGetCode;
    /**
     * Eleven digits in all: a 1, then 3, 5, 7 or 8, then nine more; matches() needs the whole
     * string, so "13800000000" passes while "12800000000" or a twelve-digit number fails.
     */
    private String telRegex = "[1][3578]\\d{9}";
    /**
     * Bound to the looper of the constructing thread, which must have one, such as the UI thread,
     * since the runnable edits the button.
     */
    private Handler handler = new Handler();
    private int seconds;
    /**
     * 倒计时的初始秒数
     */
    private final int totalSeconds;
    private Dialog dialog;
    private EditText etCode;
    private MyOnClickListener listener;
    ImageView dialog_img;
    String img_verify;
    /**
     * 是否是获取注册验证码
     */
    private boolean isForRegister = false;
    private Map<String, String> map;

    /**
     * seconds is the countdown length. totalSeconds keeps it so the countdown can be reset.
     */
    public GetPhoneCode(Button btnGetCode, Context context, IOAuthCallBack callBack, int seconds) {
        this.btnGetCode = btnGetCode;
        this.context = context;
        this.callBack = callBack;
        this.seconds = seconds;
        this.totalSeconds = seconds;
    }

    /**
     * The map is kept by reference and gets "imgCode" added on confirm; a rejected number only
     * shows a toast.
     */
    public void getCode(String userPhone, Map<String, String> map) {
        this.map = map;
        isForRegister = false;
        if (!userPhone.matches(telRegex)) {
            Toast.makeText(context, "手机号不合法", Toast.LENGTH_SHORT).show();
        } else {
            showImgCodeDialog();
        }
    }

    public void getCodeForRegister(String userPhone, Map<String, String> map) {
        this.map = map;
        // Only this flag differs from getCode; it selects the registration URL when the captcha is
        // confirmed.
        isForRegister = true;
        if (!userPhone.matches(telRegex)) {
            Toast.makeText(context, "手机号不合法", Toast.LENGTH_SHORT).show();
        } else {
            showImgCodeDialog();
        }
    }

    @Override
    public void getIOAuthCallBack(String result) {
        // A null result is ignored; a non-200 code shows the server's msg, and unparsable JSON
        // shows a busy message.
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                if ("200".equals(obj.getString("code"))) {
                    dialog.dismiss();
                    btnGetCode.setText(null);
                    // The thread only posts the runnable, so every countdown tick still runs on
                    // the handler's looper.
                    new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnable);
                        }
                    }.start();
                    btnGetCode.setEnabled(false);
                    // "data:" is five characters, the size of the tag JsonUtil.parse splits off,
                    // so this string can be parsed there with the flag "data:".
                    callBack.getIOAuthCallBack("data:" + obj.getString("data"));
                } else {
                    Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "服务器正忙，请稍等...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replies delivered to this method are ignored.
     */
    @Override
    public void getDataCallBack(String result) {

    }

    public void showImgCodeDialog() {
        listener = new MyOnClickListener();
        // Each call builds a new listener and dialog and replaces the fields, so later dismiss
        // calls act on the latest dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewPhone = LayoutInflater.from(context).inflate(R.layout.dialog_verify, null);
        etCode = (EditText) viewPhone.findViewById(R.id.dialog_code);
        final Button confirm = (Button) viewPhone.findViewById(R.id.dialog_confirm);
        Button quite = (Button) viewPhone.findViewById(R.id.dialog_quite);
        dialog_img = (ImageView) viewPhone.findViewById(R.id.dialog_img);
        etCode.requestFocus();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The captcha URL carries the device id read by MobileInfo.
        img_verify = SDKUtils.URL_GET_VERFY_CODE + "?deviceId=" + MobileInfo.getPhoneInfo(context);
        // A suffix such as "&42.0" (the floor of random times 100, printed as a double) changes
        // the URL so Glide loads a new image, and skipMemoryCache stops a cached bitmap from being
        // reused.
        Glide.with(context).load(img_verify + "&" + Math.floor(Math.random() * 100))
                .skipMemoryCache(true).into(dialog_img);
        dialog_img.setOnClickListener(listener);
        quite.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        dialog.setContentView(viewPhone);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }



    /**
     * Non-static inner class so it can read the dialog, input field, map and register flag of the
     * outer object.
     */
    public class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the image reloads the captcha with a fresh suffix.
                case R.id.dialog_img:
                    Glide.with(context).load(img_verify + "&" + Math.floor(Math.random() * 100))
                            .skipMemoryCache(true).into(dialog_img);
                    break;
                case R.id.dialog_confirm:
                    String imgCode = etCode.getText().toString();
                    // Empty input only shows a toast and keeps the dialog open.
                    if (imgCode != null && imgCode.length() > 0) {
                        map.put("imgCode", imgCode);
                        if (isForRegister) {
                            new CustomOkHttps(context, map, GetPhoneCode.this).execute(SDKUtils.URL_GET_CODE_REGISTER);
                        } else {
                            new CustomOkHttps(context, map, GetPhoneCode.this).execute(SDKUtils.URL_GET_CODE);
                        }
                        // The dialog closes as soon as the request is sent, before any reply
                        // arrives.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.dialog_quite:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
    private Runnable runnable = new Runnable() {
        public void run() {
            // Reposting first keeps one tick per second. At zero, removeCallbacks cancels the
            // repost just scheduled. With seconds = 60, the button shows 59 first and re-enables
            // after 60 ticks.
            handler.postDelayed(GetPhoneCode.this.runnable, 1000);
            seconds--;
            btnGetCode.setText(seconds + "秒后重新发送");
            if (seconds == 0) {
                btnGetCode.setText("获取验证码");
                btnGetCode.setEnabled(true);
                handler.removeCallbacks(runnable);
                // 为下一次倒计时复位
                seconds = totalSeconds;
            }
        }
    };
}
