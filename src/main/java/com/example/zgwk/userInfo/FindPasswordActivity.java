/*
 * Runs the first step of password recovery: it requests an SMS code for a phone number, then
 * checks the number and code with the server before opening SetNewPswActivity. Both buttons share
 * one parameter map, so the "tel" and "deviceId" entries from the code request stay in it and go
 * out with the later check. Replies arrive in getIOAuthCallBack as strings whose first five
 * characters are a tag: "1111:" for the check and "data:" for the message id.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.GetPhoneCode;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.SDKUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FindPasswordActivity extends Activity implements
        OnClickListener, IOAuthCallBack {

    @ViewInject(R.id.btnNext)
    Button btnNext;
    Map<String, String> map = new HashMap<>();
    @ViewInject(R.id.btnGetFindCode)
    Button btnGetCode;
    @ViewInject(R.id.etFindPhone)
    EditText etUserPhone;
    @ViewInject(R.id.etFindCode)
    EditText etCode;
    String userPhone;
    String code;
    /**
     * Message id from the last reply tagged "data:"; it is null until such a reply arrives and is
     * sent as "messageId" with the check.
     */
    String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_find_password);
        ViewUtils.inject(this);
        btnNext.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    // 关闭按钮
    public void back(View view) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, so each request carries whatever the boxes hold at
        // the moment of the press.
        userPhone = etUserPhone.getText().toString();
        code = etCode.getText().toString();
        switch (v.getId()) {
            case R.id.btnGetFindCode:
                map.put("tel", userPhone);
                String phoneInfo = MobileInfo.getPhoneInfo(this);
                map.put("deviceId",phoneInfo);
                // Passes the button, the shared map and this activity as callback to GetPhoneCode;
                // the number gets none of the length check that the next button applies.
                new GetPhoneCode(btnGetCode, this, this, SDKUtils.DAO_60).getCode(userPhone, map);
                break;
            case R.id.btnNext:
                // Only the length is checked: "12345678901" and any longer string pass, while a
                // 10-digit number is refused.
                if (userPhone == null || userPhone.length() < 11) {
                    Toast.makeText(FindPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (code == null || code.length() == 0) {
                        Toast.makeText(FindPasswordActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("tel", userPhone);
                        map.put("verificationCode", code);
                        map.put("messageId", msgId);
                        // The "1111:" argument is the tag that getIOAuthCallBack looks for to send
                        // this reply to the JSON branch.
                        new CustomOkHttps(this, map, this, "1111:").execute(SDKUtils.URL_LOSTPWORD);
                    }
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置沉浸通知栏
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    //请求成功回调接口回调
    @Override
    public void getIOAuthCallBack(String result) {
        // The length test keeps substring(0, 5) in range; a reply of five characters or fewer,
        // such as a bare tag, is ignored.
        if (result != null && result.length() > 5) {
            String tag = result.substring(0, 5);
            if (tag.equals("1111:")) {
                try {
                    JSONObject obj = new JSONObject(result.substring(5));
                    if ("200".equals(obj.getString("code"))) {
                        Intent intent = new Intent(FindPasswordActivity.this, SetNewPswActivity.class);
                        intent.putExtra("tel", userPhone);
                        // finish is not called, so this activity stays in the back stack beneath
                        // SetNewPswActivity with its fields still filled.
                        startActivity(intent);
                    } else {
                        Toast.makeText(FindPasswordActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//获取发送验证码后返回的messageId
                // For example "data:abc" sets msgId to "abc". Replies with any other tag are
                // dropped.
                if ("data:".equals(tag)) {
                    msgId = result.substring(5);
                }
            }
        }
    }

    @Override
    public void getDataCallBack(String result) {

    }
}
