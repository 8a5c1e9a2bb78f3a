/*
 * Second step of changing the phone number: a code is requested for the new number, then the
 * number, code, message id and old number are sent together with the saved uid and token.
 * Responses reach getIOAuthCallBack keyed by a five-character prefix: "data:" stores the message
 * id from the code request, and "1111:" holds the JSON result of the change. On success the
 * activity finishes and the saved login record is rewritten with the new number, keeping the
 * stored uid and token.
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
import com.example.zgwk.entity.LoginTest;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.GetPhoneCode;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认新手机号码
 *
 */
public class ConfirmNewPhoneActivity extends Activity implements IOAuthCallBack {
	@ViewInject(R.id.etFindPhone00)
	EditText etFindPhone00;// 手机号
	@ViewInject(R.id.btnGetFindCode00)
	Button btnGetFindCode00;// 获取验证码
	@ViewInject(R.id.etFindCode00)
	EditText etFindCode00;// 验证码
	@ViewInject(R.id.btnNext00)
	Button btnNext00;

	String newPhone;
	String code;
	String userPhone;
	Map<String, String> map = new HashMap<String, String>();
	String msgId;// 接收msgId
	/**
	 * Saved login data; token, uid and the old number ("tel") are taken from it once in onCreate.
	 */
	Map<String, Object> mapInfo = new HashMap<String, Object>();
	String token;
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_new_phone);	
		mapInfo = new SpUtil(this).readDataFromSharedPreferences();
		token = (String) mapInfo.get("token");
		uid = (String) mapInfo.get("uid");
		userPhone = (String) mapInfo.get("tel");
		ViewUtils.inject(this);
	}

	public void back(View v) {
		// AlterPhoneActivity finished itself before opening this screen, so going back has to
		// start it again.
		Common.startActivty(this, AlterPhoneActivity.class);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		 //通知栏颜色改变
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
	}
	
	public void onClick(View v) {
		// Re-read on every click, so the number saved on success is the one in the field at the
		// last Next click.
		newPhone = etFindPhone00.getText().toString();
		switch (v.getId()) {
		// Unlike Next, this branch has no length check; whatever text is in the field is sent as
		// the number.
		case R.id.btnGetFindCode00:
			map.put("tel", newPhone);
			map.put("deviceId", MobileInfo.getPhoneInfo(this));
			// The code goes to the new number, so that is the one checked.
			new GetPhoneCode(btnGetFindCode00, this,
					this,SDKUtils.DAO_60).getCodeForRegister(newPhone, map);
			break;
		case R.id.btnNext00:
			code = etFindCode00.getText().toString();
			// Requires an 11-character number; the code only has to be non-null, so an empty field
			// still passes.
			if (newPhone != null && newPhone.length() == 11 && code != null) {
				// Null if no "data:" callback has arrived yet.
				map.put("messageId", msgId);
				map.put("uid", uid);
				map.put("token", token);
				// The number read from saved data in onCreate, not anything typed on this screen.
				map.put("telOld", userPhone);
				map.put("verificationCode", code);
				new CustomOkHttps(this, map, this,
						"1111:").execute(SDKUtils.URL_NEW_CHANGE_TEL);
			} else {
				Toast.makeText(this, "手机号输入不对", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			String tag = result.substring(0, 5);
			if (tag.equals("1111:")) {
				try {
					JSONObject jsonObject = new JSONObject(
							result.substring(5));
					if ("200".equals(jsonObject.getString("code"))) {						
						// finish() only schedules the close, so the save below still runs.
						finish();
						// UserInfo is an inner class, so it needs a LoginTest instance; only
						// phone, token and uid are set on it.
						LoginTest.UserInfo userInfo = new LoginTest().new UserInfo();
						userInfo.setPhone(newPhone);
						userInfo.setToken(token);
						userInfo.setUid(uid);
						new SpUtil(this).saveDataToSharedPreferences(userInfo);
					} else {
						Toast.makeText(this, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached on malformed JSON or a missing "code" or "msg" key.
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} else if ("data:".equals(tag)) {
				// 接收获取的msgID
				msgId = result.substring(5);
			}
		}
	}

	@Override
	public void getDataCallBack(String result) {
		
	}

}
