/*
 * Shows a web page full screen with no title bar. The URL comes from the "first" intent extra, or
 * a fixed agreement page when that extra is missing. Any click routed to onClick closes the
 * screen.
 */
package com.example.zgwk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ImmersedNotificationBar;

public class AgreementActivity extends Activity {
	WebView webView;
	TextView register;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);
		register = (TextView)findViewById(R.id.registerWeb);
		
		String linkUrl = getIntent().getStringExtra("first");
		
		init(linkUrl);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the status bar colour is set again after coming back from other
		// screens.
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
	}
	
	public void onClick(View v){
		finish();
	}
	private void init(String linkUrl) {
		webView = (WebView)findViewById(R.id.webView1);
		// With no extra, the registerWeb text stays as laid out. With one, that text is blanked
		// before the given URL is loaded.
		if(linkUrl==null){
			Common.lookWebView(webView,"http://www.shop.example/p/shop/regXY");
		}else{
			register.setText("");
			Common.lookWebView(webView,linkUrl);
		}
		
	}
}
