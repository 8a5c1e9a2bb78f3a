/*
 * Shows a goods detail page in a WebView. It reuses the agreement layout with its header hidden,
 * reads the string cached under the "5555:" key in StoreSearchResult and passes it to
 * Common.lookWebView. The string is read once, when the view is created.
 */
package com.example.zgwk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.zgwk.R;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.StoreSearchResult;

public class FragmentGoodsDetail extends Fragment{

	WebView webView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_agreement, null);
		view.findViewById(R.id.rlAgreement).setVisibility(View.GONE);
		webView = (WebView) view.findViewById(R.id.webView1);
		String result = (String) StoreSearchResult.getInstance().getResult("5555:");
		Common.lookWebView(webView, result);
		return view;
	}
}
