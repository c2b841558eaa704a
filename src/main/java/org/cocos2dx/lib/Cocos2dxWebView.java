/*
 * Activity that fills itself with a JavaScript-enabled WebView and loads the Intent's data URI,
 * falling back to the Intent's action string when there is no data. The plain WebViewClient keeps
 * link navigation inside this view instead of handing it to a browser.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面: 显示启动它的网址(Intent的data, 或充值界面给的action)
 */
public class Cocos2dxWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		setContentView(webview);

		Uri uri = getIntent().getData();
		webview.loadUrl(uri != null ? uri.toString() : getIntent().getAction());
	}
}
