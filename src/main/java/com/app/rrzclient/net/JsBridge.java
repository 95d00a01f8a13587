/*
 * Receives page calls on a WebView worker thread and parses the JSON text into a JsClickInfo. It
 * then posts that object to the main looper, so the listener can update views directly.
 */
package com.app.rrzclient.net;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.app.rrzclient.bean.JsClickInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页调用 App 的接口(BaseWebView 以 "app" 之名注入)。页面调用
 * app.onAction("动作名", "{JSON 数据}")，如 app.onAction("image", '{"index":0,"imageData":["http://..."]}')；
 * 动作名即 JsClickInfo 的 isXxx 名。结果在主线程交给 OnJSClickListener。
 */
public class JsBridge {

	public interface OnJSClickListener {
		void onJSClick(JsClickInfo jsInfo);
	}

	private OnJSClickListener listener;
	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
	 * calls onAction.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public JsBridge(OnJSClickListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void onAction(String action, String values) {
		final JsClickInfo jsInfo;
		try {
			jsInfo = new JsClickInfo(action, new JSONObject(values));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Methods exposed through JavascriptInterface run off the UI thread, which is why delivery
		// goes through the handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onJSClick(jsInfo);
			}
		});
	}
}
