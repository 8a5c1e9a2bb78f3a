/*
 * Lets a user set a new password for the phone number handed over by the previous screen, then
 * posts it to the server. confirm checks the two entries and sends tel and loginPassword through
 * CustomOkHttps. The reply comes back through getIOAuthCallBack on this same activity, where a
 * success code opens the login screen and closes this one.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//设置新密码界面
public class SetNewPswActivity extends Activity implements IOAuthCallBack {
    @ViewInject(R.id.etNewPsw11)
    EditText etNewPsw11;
    @ViewInject(R.id.etConfirmNewPsw11)
    EditText etConfirmNewPsw11;

    String newPsw;
    String confirmPsw;
    /**
     * Read once in onCreate from the "tel" intent extra and sent unchanged with the new password;
     * it stays null if the launching intent carried no such extra.
     */
    String tel;//上一界面传过来的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_new_psw);
        ViewUtils.inject(this);
        tel=getIntent().getStringExtra("tel");
    }

    /**
     * Checks run in order and each stops at its first failure with a toast: equality comes first,
     * then the format rule, so mismatched entries are reported before a weak password.
     */
    public void confirm(View view) {
        newPsw = etNewPsw11.getText().toString();
        confirmPsw = etConfirmNewPsw11.getText().toString();
        if (newPsw == null || confirmPsw == null) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPsw.equals(confirmPsw)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // matches needs the whole string to be digits, so "123456" is refused and "abc12" fails on
        // length 5, while "abc123" or even "abcdef" passes; any 6 to 20 characters that are not
        // all digits are accepted.
        if (newPsw.matches("[0-9]+")|| newPsw.length()<6 || newPsw.length()>20){
            Toast.makeText(this, "密码由6-20位的字母、数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        //提交到服务器
        Map<String, String> map = new HashMap<>();
        map.put("tel", tel);
        map.put("loginPassword", newPsw);
        new CustomOkHttps(SetNewPswActivity.this, map, this).execute(SDKUtils.URL_POSTNEWPSW);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void getIOAuthCallBack(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // The code must come as the JSON string "200"; a numeric 200 is read as an Integer and
            // falls to the else branch, whose getString throws if "msg" is absent, landing in the
            // catch below.
            if ("200".equals(obj.get("code"))) {
                Toast.makeText(this, "密码更新成功", Toast.LENGTH_SHORT).show();
                Common.startActivty(this, LoginActivity.class);
                finish();
            }else {
                Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "密码更新失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @Override
    public void getDataCallBack(String result) {

    }
}
