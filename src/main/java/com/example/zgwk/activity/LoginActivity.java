/*
 * Login screen: login checks that both fields are non-empty, then posts name, password, device id
 * and device type to URL_LOGIN through CustomOkHttps, with this activity as the IOAuthCallBack
 * that gets the reply. A parsed reply has its user data saved through SpUtil, and then the screen
 * closes. Register and find-password open other screens. Both back paths ask the listener stored
 * under TAG_FRAGMENT to show tab 0 before finishing.
 */
package com.example.zgwk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.entity.LoginTest;
import com.example.zgwk.userInfo.FindPasswordActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

//登录界面
public class LoginActivity extends Activity implements IOAuthCallBack {

    /**
     * Filled by ViewUtils.inject in onCreate and null before it.
     */
    @ViewInject(R.id.etUserName)
    EditText etUserName;
    @ViewInject(R.id.etPassword)
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Injection looks the annotated ids up in the content view, so it has to follow
        // setContentView.
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @OnClick({R.id.btnLogin, R.id.tvFreeRegister, R.id.tvFindPassWord})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            //免费注册
            case R.id.tvFreeRegister:
                Common.startActivty(this, RegisterActivity.class);
                break;
            //找回密码
            case R.id.tvFindPassWord:
                Common.startActivty(this, FindPasswordActivity.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // Only empty text is refused: a name made of spaces passes and is sent as typed.
        if (userName.isEmpty()) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(SDKUtils.KEY_LOGIN_NAME, userName);
        map.put(SDKUtils.KEY_LOGIN_PASSWORD, password);
        map.put(SDKUtils.KEY_DEVICE_ID, MobileInfo.getPhoneInfo(this));
        map.put(SDKUtils.KEY_DEVICE_TYPE, SDKUtils.TAG_DEVICETYPE);
        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_LOGIN);
    }

    /**
     * Takes a View so it can act as a click handler; going through onBackPressed keeps the tab
     * switch.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * The cart tab opens this screen again on every resume while nobody is logged in, so leaving
     * without logging in goes back to the home tab.
     */
    @Override
    public void onBackPressed() {
        IBtnCallListener listener = (IBtnCallListener) StoreSearchResult.getInstance().getResult(SDKUtils.TAG_FRAGMENT);
        // null when no MainActivity has registered itself, for example after its onDestroy cleared
        // the key; the screen then just closes.
        if (listener != null) {
            listener.transferMsg(0);
        }
        finish();
    }

    @Override
    public void getIOAuthCallBack(String result) {
        // A reply other than "200" has its msg shown by JsonUtil and gives null.
        LoginTest data = JsonUtil.parse(result, LoginTest.class, this, null);
        if (data != null) {
            // Saved before finish, so the screen that resumes next already finds the login data.
            new SpUtil(this).saveDataToSharedPreferences(data.getData());
            finish();
        }
    }

    /**
     * Left empty; the login reply is handled in getIOAuthCallBack.
     */
    @Override
    public void getDataCallBack(String result) {

    }
}
