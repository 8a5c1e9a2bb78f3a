/*
 * Form for adding or editing a delivery address, with a ProvinceActivity pop-up for choosing the
 * region. The "address" intent extra picks the mode: "2222:" means add, and any other value is
 * parsed as an id, with the form filled from the address object kept in StoreSearchResult under
 * "addressId". Saving validates the fields and sends them to URL_ADDR_EDIT, adding "id" only when
 * editing. Deleting, after a confirmation dialog, sends the id to URL_ADDR_REMOVE. Both requests
 * answer in getIOAuthCallBack, which reads the JSON "code" and sets canSubmit back to true on
 * every outcome except success.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址界面
 *
 */
public class EditShoppingAddressActivity extends Activity implements
		IOAuthCallBack, ProvinceActivity.OnOkClickListener {

	@ViewInject(R.id.etAddName)
	EditText etAddName;
	@ViewInject(R.id.etAddPhone)
	EditText etAddPhone;
	@ViewInject(R.id.etAddCode)
	EditText etAddCode;
	@ViewInject(R.id.etAddDetailLocation)
	EditText etAddDetailLocation;
	@ViewInject(R.id.btnConfirmAdd)
	Button btnConfirmAdd;
	@ViewInject(R.id.tvLocation)
	TextView tvLocation;
	@ViewInject(R.id.cbDefaultAddress)
	CheckBox cbDefaultAddress;
	@ViewInject(R.id.deleteAddress)
	ImageView deleteAddress;
	/**
	 * Region text in "province,city,district" form; null until chosen in the pop-up or filled from
	 * an edited address.
	 */
	String locationInfo;// 获取地址信息

	/**
	 * Request fields for both save and delete; it is a field, so keys put by an earlier request
	 * stay in it.
	 */
	Map<String, String> map = new HashMap<String, String>();
	Map<String, Object> mapInfo = new HashMap<String, Object>();
	String token;
	String uid;
	private ProvinceActivity popWindow;
	/**
	 * Sent as "isDefault": 1 when the box is checked, 0 when it is not.
	 */
	int isDefault = 0;// 是否设置为默认地址
	/**
	 * Cleared when a save request is sent and set again when validation fails or the server
	 * reports anything but success.
	 */
	private boolean canSubmit = true;// 防止连续点击
	private String[] locations = new String[] {};
	private String tag;// 判断是添加或修改界面
	private AddressList.Data.DataList address;
	/**
	 * -1 means adding; any other value makes confirmAddressMsg send an "id".
	 */
	private int id = -1;
	/** 手机号正则表达式 */
	private String telRegex = "[1][3578]\\d{9}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_shopping_address);
		ViewUtils.inject(this);
		initView();
		initPopWindow();
		mapInfo = new SpUtil(this).readDataFromSharedPreferences();
		uid = (String) mapInfo.get("uid");
		token = (String) mapInfo.get("token");
		cbDefaultAddress
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isDefault = 1;
						} else {
							isDefault = 0;
						}
					}
				});
	}

	private void initPopWindow() {
		popWindow = new ProvinceActivity(this);
		popWindow.setOnOkClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 //通知栏颜色改变
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));		
	}
	
	private void initView() {
		// "2222:" marks add mode; any other value is treated as the id of the address being
		// edited.
		tag = getIntent().getStringExtra("address");// 获取界面标识符
		if ("2222:".equals(tag)) {

			deleteAddress.setVisibility(View.GONE);

		} else {// 修改收货地址
			deleteAddress.setVisibility(View.VISIBLE);
			// The number from the extra is a first value for id; when a stored address is found,
			// its own id replaces it.
			id = Integer.parseInt(tag);
			address = (AddressList.Data.DataList) StoreSearchResult.getInstance().getResult(
					"addressId");
			if (address != null) {
				id = address.getId();
				etAddName.setText(address.getConsignee());
				etAddCode.setText(address.getZipCode());
				etAddDetailLocation.setText(address.getDetailAddress());
				etAddPhone.setText(address.getPhone());
				// Built in the same comma form that confirmAddressMsg splits back into three
				// parts.
				locationInfo = address.getProvinceName() + ","
						+ address.getCityName() + ","
						+ address.getDistrictName();
				tvLocation.setText(locationInfo);
				// "0" leaves the box unchecked; any other value checks it.
				if (address.getIsDefault().equals("0")) {
					cbDefaultAddress.setChecked(false);
				} else {
					cbDefaultAddress.setChecked(true);
				}
			}
		}
	}

	/**
	 * The annotation binds this handler to the close icon; any id the switch does not list, the
	 * close icon included, returns to ShoppingAddressActivity.
	 */
	@OnClick(R.id.ivCloseAdd)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteAddress:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除收获地址").setMessage("确认删除该地址？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除该收货地址
							map.put("uid", uid);
							map.put("token", token);
							// The int id becomes a string, e.g. 42 becomes "42".
							map.put("addressId", id + "");
							new CustomOkHttps(
									EditShoppingAddressActivity.this, map,
									EditShoppingAddressActivity.this).execute(SDKUtils.URL_ADDR_REMOVE);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

			break;

		case R.id.btnConfirmAdd:
			if (canSubmit) {
				confirmAddressMsg();
			} else {
				Toast.makeText(this, "操作太过频繁，请稍候", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvLocation:
			popWindow.showAsDropDown(v);

			break;
		default:
			Common.startActivty(this, ShoppingAddressActivity.class);
			finish();
			break;
		}
	}

	/**
	 * 提交收货地址
	 */
	private void confirmAddressMsg() {
		String name = etAddName.getText().toString();
		String phone = etAddPhone.getText().toString();
		String zipCode = etAddCode.getText().toString();
		String detailLocation = etAddDetailLocation.getText().toString();
		// The zip code may be empty; name, phone, detail and a chosen region are required.
		if (!name.isEmpty() && !phone.isEmpty() && !detailLocation.isEmpty()
				&& locationInfo != null) {

			// telRegex needs 11 digits, a 1 first and 3, 5, 7 or 8 second: "13912345678" passes,
			// "12912345678" fails.
			if (phone.length() == 11 && phone.matches(telRegex)) {
				// Cleared before the request; getIOAuthCallBack decides whether it is set again.
				canSubmit = false;
				map.put("uid", uid);
				if (id != -1) {// 修改时穿入id
					map.put("id", id + "");
				}
				map.put("token", token);
				map.put("consignee", name);
				map.put("phone", phone);
				map.put("zipCode", zipCode);
				map.put("detailAddress", detailLocation);
				map.put("isDefault", isDefault + "");
				// "A,B,C" gives three parts mapped to province, city and district; with any other
				// count the region keys are not put this time.
				locations = locationInfo.split(",");
				if (locations != null && locations.length == 3) {// 省、市、县区各不为空
					map.put("provinceName", locations[0]);
					map.put("cityName", locations[1]);
					map.put("districtName", locations[2]);
				}
				// No tag is passed here, so getIOAuthCallBack parses the whole result as JSON.
				new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ADDR_EDIT);
			} else {
				Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
				canSubmit = true;
			}
		} else {
			Toast.makeText(this, "姓名、电话或地址不能为空", Toast.LENGTH_SHORT).show();
			canSubmit = true;
		}
	}

	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Prefixing "" turns the value into a string, so a numeric 200 and a string "200"
				// compare the same.
				if (("" + jsonObject.get("code")).equals("200")) {
					// Left false on success because the screen closes.
					canSubmit = false;
					Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (("" + jsonObject.get("code")).equals("4008")) {
					canSubmit = true;
					Toast.makeText(this, "表情符号不能输入", Toast.LENGTH_SHORT).show();
				} else if (("" + jsonObject.get("code")).equals("4131")) {
					canSubmit = true;
					Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
					Common.startActivty(this, LoginActivity.class);
					finish();
				} else {
					canSubmit = true;
					// optString falls back to "操作失败" when the response has no "msg".
					Toast.makeText(this, jsonObject.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				canSubmit = true;
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void getDataCallBack(String result) {

	}

	@Override
	public void onClickOKPop() {
		// Confirming the pop-up leaves its choice in StoreSearchResult under "locationInfo", and
		// it is read back here.
		locationInfo = (String) StoreSearchResult.getInstance().getResult(
				"locationInfo");
		tvLocation.setText(locationInfo);
	}
}
