/*
 * Shows one of six bundled HTML agreement or rules pages in a WebView, chosen by the "indexType"
 * intent extra. onCreate stores the static instance, reads the index and runs init. init sets up
 * the views and the WebView client, then calls setListner, which picks the page name and title and
 * only then loads the page, so the client is already in place for the first load. The back key and
 * the left title-bar button both finish the activity.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;

/**
 * 协议
 *
 */
public class Activity_Agreement extends BaseActivity{

	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_title;
	private WebView wv_content;
	
	private String web;
	/**
	 * Static handle to the latest instance, set in onCreate and cleared when it is destroyed.
	 */
	public static Activity_Agreement activity_Agreement;
	private int indexType;
	public static int type = 0;
	
	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
                         Bundle savedInstanceState) {
		setContentView(R.layout.activity_agreement);
		activity_Agreement = this;
		// A missing extra reads as 0, the lawyer registration page.
		indexType = getIntent().getIntExtra("indexType", 0);
		init();
	}
	protected void init() {
		initData();
	}
	private void initData() {
		tv_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_right = (TextView) findViewById(R.id.tv_titlebar_right);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		wv_content = (WebView) findViewById(R.id.wv_agreement_content);
		if(type == 1) {
			tv_right.setVisibility(View.GONE);
		}
		WebSettings settings = wv_content.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		wv_content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Any load error shows a short network-error toast, and the page is not retried.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(Activity_Agreement.this, getString(R.string.msg_error_network), Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/**
				 * 如果不做该设置会跳转到系统浏览器
				 */
				view.loadUrl(url);
				// loadUrl has already started the new load in this same view, so returning true
				// stops the WebView from also handling the original navigation.
				return true;
			}
		});
		setListner();
	}
	private void setListner() {
		tv_right.setVisibility(View.GONE);
		tv_left.setOnClickListener(this);
		
		// Indexes 2 and 4 share one title, as do 3 and 5, but each index loads its own file. An
		// index outside 0 to 5 leaves web null, so string concatenation makes the URL end in the
		// text "null".
		switch (indexType) {
		case 0:
			//律师
			web = "register_lawyer.html";
			tv_title.setText("注册协议");
			break;
		case 1:
			web = "register.html";
			tv_title.setText("注册协议");
			break;
		case 2:
			web = "reward_to.html";
			tv_title.setText("强执悬赏交易规则");
			break;
		case 3:
			web = "entrust_send.html";
			tv_title.setText("委托追债交易规则");
			break;
		case 4:
			web = "reward_send.html";
			tv_title.setText("强执悬赏交易规则");
			break;
		case 5:
			web = "entrust_to.html";
			tv_title.setText("委托追债交易规则");
			break;
		default:
			break;
		}
		// Pages are loaded by file name relative to ApiUrls.assetBaseUrl; for example, index 1
		// loads assetBaseUrl + "register.html".
		wv_content.loadUrl(ApiUrls.assetBaseUrl+web);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The static handle is cleared only if it still points here, so destroying an older
		// instance does not wipe the handle of a newer one.
		if (activity_Agreement == this) {
			activity_Agreement = null;
		}
		super.onDestroy();
	}
}
