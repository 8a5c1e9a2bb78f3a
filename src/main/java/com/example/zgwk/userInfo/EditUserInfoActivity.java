/*
 * Screen for editing the user's profile: on creation it loads the current profile from
 * URL_GET_USER_MSG and fills nickname, email, region and address, and Save sends the edited values
 * to URL_EDIT_USER_MSG. The region text comes from the loaded profile or from the ProvinceActivity
 * pop-up, and both keep it as comma-separated parts. Both requests share the params map, so a save
 * also carries the uid and token put there in onCreate. Their results are told apart in
 * getIOAuthCallBack by the "1111:" and "2222:" tags passed to CustomOkHttps. canSave blocks a
 * second save while one is pending and is set again when validation or the save fails.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.entity.LoginRegister;
import com.example.zgwk.entity.LoginTest;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.utils.Verification;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户信息
 *
 */
public class EditUserInfoActivity extends Activity implements View.OnClickListener,
		IOAuthCallBack, ProvinceActivity.OnOkClickListener {
	@ViewInject(R.id.etUserNickname)
	EditText etUserNickname;
	@ViewInject(R.id.etUserMail)
	EditText etUserMail;
	@ViewInject(R.id.tvUserLoca)
	TextView tvUserLoca;
	@ViewInject(R.id.etUserAdd)
	EditText etUserAdd;
	@ViewInject(R.id.btnStore)
	Button btnStore;
	@ViewInject(R.id.ivBackEdit)
	ImageView ivBackEdit;
	/**
	 * Filled with uid and token in onCreate and kept, so the save request reuses them alongside
	 * the edited fields.
	 */
	private Map<String, String> params = new HashMap<String, String>();// 封装请求参数
	private String uid;
	private String token;
	private ProvinceActivity popWindow;
	private String locationInfo;// 获取地址信息
	private Map<String, Object> mapInfo;
	/**
	 * Set false only when a save request is actually sent.
	 */
	private boolean canSave = true;// 防止连续点击

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_info);
		ViewUtils.inject(this);
		mapInfo = new SpUtil(this).readDataFromSharedPreferences();
		uid = (String) mapInfo.get("uid");
		token = (String) mapInfo.get("token");

		// 请求用户信息
		params.put("uid", String.valueOf(uid));
		params.put("token", token);
		// Tagged "1111:" so the reply is routed to showUserInfo.
		new CustomOkHttps(this, params, this, "1111:").execute(SDKUtils.URL_GET_USER_MSG);
		tvUserLoca.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		ivBackEdit.setOnClickListener(this);
		// The pop-up is only needed on a region click, so creating it after the request is sent is
		// enough.
		initPopWindow();
	}

	private void initPopWindow() {
		popWindow = new ProvinceActivity(this);
		popWindow.setOnOkClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知栏颜色改变
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(
				R.color.status_background));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBackEdit:
			finish();
			break;
		case R.id.tvUserLoca:
			// 选择地址信息
			popWindow.showAsDropDown(v);
			break;
		case R.id.btnStore:
			if (canSave) {
				storeNewMsg();
			} else {
				Toast.makeText(this, "操作太过频繁，请稍候", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 存储新的用户信息
	 */
	private void storeNewMsg() {
		String nickName = etUserNickname.getText().toString();
		String mail = etUserMail.getText().toString();
		// Read from the TextView, so it is whatever the profile load or the pop-up last put there.
		String location = tvUserLoca.getText().toString();
		String address = etUserAdd.getText().toString();
		// Checks run in order and stop at the first failure, each leaving canSave true so the user
		// can retry.
		if (nickName.isEmpty()) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			canSave = true;
		} else if (!Verification.checkEmail(mail)) {
			Toast.makeText(this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
			canSave = true;
		} else if (location.isEmpty() || location.split(",").length < 3) {
			Toast.makeText(this, "请检查省、市、县是否正确", Toast.LENGTH_SHORT).show();
			canSave = true;
		} else if (address.isEmpty()) {
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
			canSave = true;
		} else {
			canSave = false;
			params.put("aliasName", nickName);
			params.put("email", mail);
			params.put("userRegion", location);
			params.put("detailAddress", address);
			// Tagged "2222:" so the reply goes to the save branch of getIOAuthCallBack.
			new CustomOkHttps(this, params, this,
					"2222:").execute(SDKUtils.URL_EDIT_USER_MSG);
		}
	}

	/**
	 * Field buffer that showUserInfo appends to; it starts empty, so the first load yields just
	 * the profile's region.
	 */
	StringBuffer sbAdd = new StringBuffer();

	// 显示在用户界面
	private void showUserInfo(LoginTest.UserInfo info) {
		if (info.getAliasName() != null) {
			etUserNickname.setText(info.getAliasName());
		} else {
			etUserNickname.setText("");
		}
		if (info.getEmail() != null) {
			etUserMail.setText(info.getEmail());
		} else {
			etUserMail.setText("");
		}
		/**
		 * 地址处理
		 */
		if (info.getProviceName() != null && info.getProviceName().length() > 0) {
			sbAdd.append(info.getProviceName());
		}
		if (info.getCityName() != null && info.getCityName().length() > 0) {
			sbAdd.append("," + info.getCityName());
		}
		if (info.getDistrictName() != null
				&& info.getDistrictName().length() > 0) {
			sbAdd.append("," + info.getDistrictName());
		}
		tvUserLoca.setText(sbAdd.toString());

		if (info.getDetailAddress() != null) {
			etUserAdd.setText(info.getDetailAddress());
		} else {
			etUserAdd.setText("");
		}

	}

	@Override
	public void getIOAuthCallBack(String result) {
		// The length test makes the five-character prefix safe to take and requires something
		// after it.
		if (result != null && result.length() > 5) {
			String tag = result.substring(0, 5);
			if ("1111:".equals(tag)) {// 请求用户信息
				LoginTest info = JsonUtil.parse(result,
						LoginTest.class, this, "1111:");
				if (info != null && info.getData() != null) {
					showUserInfo(info.getData());
				}
			} else if ("2222:".equals(tag)) {// 存储用户信息
				LoginRegister data = JsonUtil.parse(result,
						LoginRegister.class, this, "2222:");
				// Success closes the screen; a null parse result or any other code sets canSave
				// back to true.
				if (data != null && data.getCode().equals("200")) {
					canSave = false;
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					canSave = true;
				}
			}
		}
	}

	@Override
	public void getDataCallBack(String result) {

	}

	@Override
	public void onClickOKPop() {
		// The pop-up's choice is read from StoreSearchResult under "locationInfo" and replaces the
		// shown region.
		locationInfo = (String) StoreSearchResult.getInstance().getResult(
				"locationInfo");
		tvUserLoca.setText(locationInfo);
	}
}
