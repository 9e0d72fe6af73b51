/*
 * Full-screen WebView screen: loadUrl starts it with the address in an intent extra, and onCreate
 * reads that extra back and loads it.
 */
package com.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用WebView打开一个网址
 */
public class SimpleWebViewAct extends Activity {

	static final String INTENT_KEY_URL = "url";

	public static void loadUrl(Context context, String url) {
		context.startActivity(new Intent(context, SimpleWebViewAct.class).putExtra(INTENT_KEY_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
	}
}
