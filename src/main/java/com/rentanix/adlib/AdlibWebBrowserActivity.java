package com.rentanix.adlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The in-app browser: shows the "url" extra, and its links open inside it.
public class AdlibWebBrowserActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
