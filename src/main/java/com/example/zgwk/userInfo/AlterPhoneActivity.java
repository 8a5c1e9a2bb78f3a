/*
 * First step of changing the account phone number: the saved number is shown, a verification code
 * is requested for it, and the entered code is sent for checking before ConfirmNewPhoneActivity is
 * opened. Both network paths answer through getIOAuthCallBack, where the first five characters of
 * the result pick the branch. A "data:" result delivers the message id that the later check needs,
 * and a "1111:" result carries the JSON verdict of the code check. The map field collects request
 * fields across clicks, so messageId is set only once a code has been requested.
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
 * 修改手机号码-1
 *
 */
public class AlterPhoneActivity extends Activity implements IOAuthCallBack {
	@ViewInject(R.id.btnNext11)
	Button btnNext11;
	@ViewInject(R.id.etOldTel)
	EditText etOldTel;
	@ViewInject(R.id.btnGetFindCode11)
	Button btnGetFindCode11;
	@ViewInject(R.id.etFindCode11)
	EditText etFindCode11;

	/**
	 * Prefilled from the saved "tel" value, then re-read from the text field on every click, so an
	 * edited number is the one used.
	 */
	String userPhone;
	String code;
	/**
	 * Shared by both buttons: tel and deviceId put by the code request stay in it and are sent
	 * again with the code check.
	 */
	Map<String, String> map = new HashMap<String, String>();
	String msgId;// 接收msgId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alter);		
		ViewUtils.inject(this);
		// This local map shadows the field and holds the saved login data read through SpUtil.
		Map<String, Object> map = new SpUtil(this).readDataFromSharedPreferences();
		userPhone = (String) map.get("tel");
		etOldTel.setText(userPhone);
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		 //通知栏颜色改变
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
	}
	
	public void onClick(View v) {
		// Both inputs are read before the switch, so each click works on the current text.
		code = etFindCode11.getText().toString();
		userPhone = etOldTel.getText().toString();
		switch (v.getId()) {
		case R.id.btnGetFindCode11:
			// Only the length is tested: "13800000000" (11 characters) passes, while "1380000000"
			// (10) shows the toast.
			if (userPhone != null && userPhone.length() == 11) {// 判断手机号是否规范
				map.put("tel", userPhone);
				map.put("deviceId", MobileInfo.getPhoneInfo(this));
				new GetPhoneCode(btnGetFindCode11,
						this, this,SDKUtils.DAO_60).getCode(userPhone, map);
			} else {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnNext11:
			// msgId stays null until a "data:" callback has arrived, so a check sent before that
			// carries a null messageId.
			map.put("messageId", msgId);
			map.put("verificationCode", code);
			if (code != null && !code.isEmpty()) {
				new CustomOkHttps(this, map, this,
						"1111:").execute(SDKUtils.URL_LOSTPWORD);
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			// For a result such as "1111:{...}" the tag is "1111:" and the JSON is parsed from
			// index 5 onward.
			String tag = result.substring(0, 5);
			if (tag.equals("1111:")) {
				try {
					JSONObject jsonObject = new JSONObject(
							result.substring(5));
					if ("200".equals(jsonObject.getString("code"))) {

						// This screen finishes after starting the next one;
						// ConfirmNewPhoneActivity.back starts it again explicitly.
						Common.startActivty(this,
								ConfirmNewPhoneActivity.class);
						finish();

					} else {
						Toast.makeText(this, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing "code" or "msg" key (getString throws for
					// both), ends here.
					Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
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
