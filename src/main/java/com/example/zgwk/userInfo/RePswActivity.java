/*
 * Changes the logged-in user's password. onCreate reads token and uid from shared preferences, and
 * xUtils annotation injection binds the input fields. When submit is clicked, onClick checks the
 * three entries locally and only sends uid, token, old and new password to the set-password
 * endpoint if every check passes. A reply with code 200 opens the login screen and closes this
 * one; any other code shows the server's msg text.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 
 */
public class RePswActivity extends Activity {
    private String uid;
    private String token;
    /**
     * Session data read from shared preferences; only token and uid are used.
     */
    Map<String, Object> mapInfo;
    /**
     * Request parameters; the same keys are overwritten on each submit.
     */
    Map<String, String> map;
	/**
	 * Injected by ViewUtils.inject in onCreate; the fields stay null until then.
	 */
	@ViewInject(R.id.etOldPsw) EditText  etOldPsw;
	@ViewInject(R.id.etNewPsw) EditText  etNewPsw;
	@ViewInject(R.id.etConfirmNewPsw) EditText  etConfirmNewPsw;
	@ViewInject(R.id.btnRestore) Button  btnRestore;
	private String newPW;
	private String confirmPW;
	private String oldPW;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_re_psw);
		// Injection must follow setContentView so the annotated views exist.
		ViewUtils.inject(RePswActivity.this);
		mapInfo = new SpUtil(RePswActivity.this)
				.readDataFromSharedPreferences();
		token = (String) mapInfo.get("token");
		uid = (String) mapInfo.get("uid");
		map = new HashMap<String, String>();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRestore://提交
			oldPW = etOldPsw.getText().toString();
			newPW = etNewPsw.getText().toString();
			confirmPW = etConfirmNewPsw.getText().toString();
			// Checks run in order: all fields filled, new passwords match, format rule. The first
			// failure shows its own message.
			if (!oldPW.isEmpty() && !newPW.isEmpty() && !confirmPW.isEmpty()) {
				if (newPW.equals(confirmPW)) {
					// Accepts lengths 6 to 20 that are not all digits. For example, "123456" is
					// rejected and "abc123" accepted; letters alone such as "abcdef" also pass,
					// and other characters are not checked.
					if (!newPW.matches("[0-9]+") && newPW.length() >= 6
							&& newPW.length() <= 20) {
						map.put("uid", uid);
						map.put("token", token);
						map.put("newPW", newPW);
						map.put("oldPW", oldPW);
						new CustomOkHttps(RePswActivity.this, map,
								new IOAuthCallBack() {
									@Override
									public void getIOAuthCallBack(String result) {
										try {
											JSONObject obj = new JSONObject(
													result);
											String code = obj.getString("code");
											if ("200".equals(code)) {
												Toast.makeText(
														RePswActivity.this,
														"密码更新成功",
														Toast.LENGTH_SHORT)
														.show();
												// On success the user goes to the login screen and
												// this screen closes.
												Common.startActivty(RePswActivity.this, LoginActivity.class);
												finish();
											} else {
												Toast.makeText(RePswActivity.this,
														obj.getString("msg"),
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											// A reply that is not valid JSON is only logged, so
											// the user sees no message.
											e.printStackTrace();
										}
									}

									@Override
									public void getDataCallBack(String result) {
									}
								}).execute(SDKUtils.URL_SETPSW);
					} else {
						Toast.makeText(this, "密码由6-20位的字母、数字组合",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "密码输入不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
       default:
    	   // Any other clicked view id closes the screen.
    	   finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(RePswActivity.this)
		.setStateBarColor(getResources().getColor(
				R.color.status_background));
	}
}
