/*
 * WebView that has JavaScript enabled whichever constructor inflates it, and that exposes a
 * JsBridge to page scripts when asked.
 */
package com.app.rrzclient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.app.rrzclient.net.JsBridge;

/**
 * 开启 JavaScript 的 WebView；页面的点击经 JsBridge(接口名 "app")交给监听者。
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		this(context, null);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	public void setJSClickListener(JsBridge.OnJSClickListener listener) {
		// Each call binds a new JsBridge under "app", replacing any earlier one. Pages see the
		// object only after their next load.
		addJavascriptInterface(new JsBridge(listener), "app");
	}
}
