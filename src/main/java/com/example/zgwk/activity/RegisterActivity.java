/*
 * Registration screen with two requests sharing one callback. The code button sends an
 * 11-character phone and the device id through GetPhoneCode, whose reply comes back as "data:"
 * plus the messageId. register posts phone, code, messageId and password through CustomOkHttps
 * tagged TAG_1. getIOAuthCallBack tells the replies apart by their first five characters, so a
 * reply counts as the register one only when those characters equal TAG_1. The eye icon switches
 * the password field between masked and plain text.
 */
package com.example.zgwk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.zgwk.AgreementActivity;
import com.example.zgwk.R;
import com.example.zgwk.entity.LoginRegister;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.GetPhoneCode;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.SDKUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

//注册界面
public class RegisterActivity extends Activity implements IOAuthCallBack {

    @ViewInject(R.id.etUserPhone)
    EditText etUserPhone;
    @ViewInject(R.id.btnGetCode)
    Button btnGetCode;
    @ViewInject(R.id.etCode)
    EditText etCode;
    @ViewInject(R.id.etrePassword)
    EditText etrePassword;
    @ViewInject(R.id.ivPswVisiable)
    ImageView ivPswVisiable;

    /**
     * messageId from the code-sending reply ("data:" + id); null until a code was sent.
     */
    String messageId;
    /**
     * Starts false to match the masked input set in onCreate; each tap on the eye flips it.
     */
    private boolean pswVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        etrePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivPswVisiable.setImageResource(R.drawable.zc_password_nor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    public void back(View view) {
        finish();
    }

    @OnClick({R.id.btnGetCode, R.id.ivPswVisiable, R.id.tvAgreement, R.id.btnRegister})
    public void onClick(View v) {
        // Read on every click, but only the code and register cases use it.
        String userPhone = etUserPhone.getText().toString();
        switch (v.getId()) {
            //获取验证码
            case R.id.btnGetCode:
                // Exactly 11 characters is required; any other length only shows a toast and sends
                // nothing.
                if (userPhone.length() == 11) {
                    Map<String, String> codeMap = new HashMap<>();
                    codeMap.put(SDKUtils.KEY_TEL, userPhone);
                    codeMap.put(SDKUtils.KEY_DEVICE_ID, MobileInfo.getPhoneInfo(this));
                    // This activity is also passed as the callback, so the messageId from the code
                    // reply comes back through getIOAuthCallBack.
                    GetPhoneCode getCode = new GetPhoneCode(btnGetCode, this, this, SDKUtils.DAO_60);
                    getCode.getCodeForRegister(userPhone, codeMap);
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            //显示或隐藏密码
            case R.id.ivPswVisiable:
                pswVisible = !pswVisible;
                if (pswVisible) {
                    etrePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPswVisiable.setImageResource(R.drawable.zc_password);
                } else {
                    etrePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPswVisiable.setImageResource(R.drawable.zc_password_nor);
                }
                // Puts the cursor after the last character again once the text is shown with the
                // new transformation.
                etrePassword.setSelection(etrePassword.getText().length());
                break;
            //注册协议
            case R.id.tvAgreement:
                Common.startActivty(this, AgreementActivity.class);
                break;
            case R.id.btnRegister:
                register(userPhone);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order phone, code, empty password, password rule; the first failing one
     * shows its toast and stops.
     */
    private void register(String userPhone) {
        String code = etCode.getText().toString();
        String password = etrePassword.getText().toString();
        if (userPhone.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same rule as SetNewPswActivity: 6-20 characters, not all digits.
        if (password.matches("[0-9]+") || password.length() < 6 || password.length() > 20) {
            // For example "abc123" passes, "123456" is all digits and fails, and "abc12" is too
            // short.
            Toast.makeText(this, "密码由6-20位的字母、数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(SDKUtils.KEY_TEL, userPhone);
        map.put(SDKUtils.KEY_VERIFICATION_CODE, code);
        // messageId is still null if no code reply was received on this screen; the map takes the
        // null as it is.
        map.put(SDKUtils.KEY_MESSAGE_ID, messageId);
        map.put(SDKUtils.KEY_PASSWORD, password);
        new CustomOkHttps(this, map, this, SDKUtils.TAG_1).execute(SDKUtils.URL_REGISTER);
    }

    @Override
    public void getIOAuthCallBack(String result) {
        // Needs more than five characters so the five-character prefix can be cut and something
        // follows it: "data:A1" gives tag "data:" and messageId "A1", while a bare "data:" is
        // ignored.
        if (result != null && result.length() > 5) {
            String tag = result.substring(0, 5);
            // Replies whose first five characters match neither prefix are dropped without a
            // message.
            if ("data:".equals(tag)) {
                // 获取发送验证码后返回的messageId
                messageId = result.substring(5);
            } else if (SDKUtils.TAG_1.equals(tag)) {
                // A reply other than "200" has its msg shown by JsonUtil and gives null.
                LoginRegister data = JsonUtil.parse(result, LoginRegister.class, this, SDKUtils.TAG_1);
                if (data != null) {
                    Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Left empty; both replies are handled in getIOAuthCallBack.
     */
    @Override
    public void getDataCallBack(String result) {

    }
}
