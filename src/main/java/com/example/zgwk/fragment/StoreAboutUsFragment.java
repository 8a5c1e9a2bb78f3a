/*
 * Shows a store's "about us" page by loading into a WebView a portal address built from the "url"
 * entry in StoreSearchResult. getIOAuthCallBack fills store detail text views from a JSON
 * response, but only when its code is "200". getDataCallBack ignores its input.
 */
package com.example.zgwk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.StoreSearchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAboutUsFragment extends Fragment implements IOAuthCallBack {

	private TextView shopAddress, shopLocation, shopName, shopTel, shopRemark,
			shopStory, shopManager;
	private String url;
	WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_aboutus, null);
		// The entry is appended to the fixed portal address after "/p"; if the entry is null,
		// string concatenation puts the text "null" there.
		url = (String) StoreSearchResult.getInstance().getResult("url");
		web = (WebView) view.findViewById(R.id.webStoreUrl);
		Common.lookWebView(web, "http://www.shop-portal.example/p" + url);
		return view;
	}

	@Override
	public void getDataCallBack(String result) {
	}

	@Override
	public void getIOAuthCallBack(String result) {
		// Any missing key but brandStory throws, which stops the remaining setText calls, and the
		// exception is only logged.
		try {
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				if ("200".equals(obj.getString("code"))) {
					obj = obj.getJSONObject("data");
					shopAddress.setText(obj.getString("shopAddressDetail"));
					// Province, city and district are joined with commas into one line.
					shopLocation.setText(obj.getString("provinceName") + ","
							+ obj.getString("cityName") + ","
							+ obj.getString("districtName"));
					shopName.setText(obj.getString("shopName"));
					shopTel.setText(obj.getString("telPhone"));
					shopRemark.setText(obj.getString("shopTag"));
					// isNull is true for both a missing key and a JSON null, so either one shows
					// the placeholder text.
					shopStory.setText((obj.isNull("brandStory") ? "商家暂未上传"
							: obj.getString("brandStory")));
					shopManager.setText(obj.getString("loginName"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
