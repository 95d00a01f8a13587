/*
 * Shows an introduction page in a WebView for one of three publish kinds, chosen by the integer
 * "type" intent extra, with two bottom buttons leading onward. onCreate sets the layout, then init
 * reads the type and findViewById binds the views. It then relabels the title and buttons through
 * switchType, wires the WebView clients, registers click listeners and loads a page URL built from
 * the current user's id and token plus the type. Clicks go through onClick into toPulish, which
 * picks the target screen from the same type field and closes this page. The type field is read by
 * both the layout setup and the navigation, so init must set it before findViewById runs.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.utils.UserManager;

/**
 * 追债、悬赏、转让的发布介绍页
 */
public class Activity_Publish_Demo extends BaseActivity {
    private TextView tv_titlebar_title;
    private BaseWebView wv_clue_detial;                                        // 详情WebView
    private ProgressBar web_src_loadProgress;                            // 进度条
    private TextView tv_titlebar_left;
    private Button btn_webview_left;                                        // 底部左按钮
    private Button btn_webview_right;                                        // 底部右按钮
    private Button btn_webview_bottom;                                    // 底部按钮 -- 提供线索

    private LinearLayout webView_bottomlayout1, webView_bottomlayout2;

    /**
     * Publish kind from the intent. Values 1, 2 and 3 select a layout in switchType and targets in
     * toPulish; the default 0, or any other value, leaves the layout as inflated and makes both
     * bottom buttons do nothing.
     */
    private int type;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_publish_demo);
        init();
    }

    protected void init() {
        // A missing extra yields 0, which matches no case in switchType or toPulish.
        type = getIntent().getIntExtra("type", 0);
        findViewById();
    }

    protected void findViewById() {
        webView_bottomlayout2 = (LinearLayout) findViewById(R.id.webView_bottomlayout2);
        webView_bottomlayout1 = (LinearLayout) findViewById(R.id.webView_bottomlayout1);

        btn_webview_right = (Button) findViewById(R.id.btn_webview_right);
        btn_webview_bottom = (Button) findViewById(R.id.btn_webview_bottom);
        btn_webview_left = (Button) findViewById(R.id.btn_webview_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        wv_clue_detial = (BaseWebView) findViewById(R.id.wv_debt_detial);
        web_src_loadProgress = (ProgressBar) findView(R.id.pb_debt_detial);

        // Runs before the page load, so the title and buttons are already labelled for the type
        // when the page appears.
        switchType();

        initWeb();

        setListner();

        // getCurrentUser() is called twice and must return a user at this point. The user id,
        // token and type (sent as indexType) are appended with '&' separators, so the base URL is
        // joined as if it already carries a query string.
        lodaUrl(ApiUrls.publicPublishedHomeUrl + "&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken() + "&indexType=" + type);
    }

    /**
     * Each known type hides the first bottom bar, shows the second and sets the two button labels
     * and a one-character title. Case 2 also relabels the single bottom button, which sits in the
     * bar that was just hidden.
     */
    private void switchType() {
        switch (type) {
            case 1:
                webView_bottomlayout1.setVisibility(View.GONE);
                webView_bottomlayout2.setVisibility(View.VISIBLE);

                btn_webview_left.setText("我要追债");
                btn_webview_right.setText("帮忙追债");
                tv_titlebar_title.setText("追");
                break;
            case 2:
                webView_bottomlayout1.setVisibility(View.GONE);
                webView_bottomlayout2.setVisibility(View.VISIBLE);
                btn_webview_bottom.setText("提供线索");
                btn_webview_left.setText("我要悬赏");
                btn_webview_right.setText("提供线索");
                tv_titlebar_title.setText("赏");
                break;
            case 3:
                webView_bottomlayout1.setVisibility(View.GONE);
                webView_bottomlayout2.setVisibility(View.VISIBLE);
                btn_webview_left.setText("我要转让");
                btn_webview_right.setText("意向购买");
                tv_titlebar_title.setText("转");
                break;
        }
    }

    /**
     * This activity is the listener for all four views, and onClick dispatches by view id.
     */
    protected void setListner() {
        tv_titlebar_left.setOnClickListener(this);
        btn_webview_bottom.setOnClickListener(this);
        btn_webview_left.setOnClickListener(this);
        btn_webview_right.setOnClickListener(this);
    }

    /**
     * Skips the load only for a null or empty URL; the concatenation passed in from findViewById
     * is never empty.
     */
    private void lodaUrl(String loadUrl) {
        if (!TextUtils.isEmpty(loadUrl)) {
            wv_clue_detial.loadUrl(loadUrl);
        }
    }

    private void initWeb() {

        // The progress bar is shown when a page starts and hidden when it finishes; the visibility
        // checks avoid redundant setVisibility calls.
        wv_clue_detial.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (web_src_loadProgress.getVisibility() == View.GONE)
                    web_src_loadProgress.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (web_src_loadProgress.getVisibility() == View.VISIBLE)
                    web_src_loadProgress.setVisibility(View.GONE);
                // Turns network image loading on once the page is done, so images are fetched
                // after the text even if blocking was enabled before loading.
                wv_clue_detial.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the tapped link inside this same WebView rather than handing it to another
                // app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });

        wv_clue_detial.setWebChromeClient(new WebChromeClient() {
            // Forwards the 0–100 load progress to the bar, alongside the WebViewClient callbacks
            // that toggle its visibility.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                web_src_loadProgress.setProgress(newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                finish();
                break;
            case R.id.btn_webview_left:
                // Only the left button requires login; if checkLogin returns false, nothing is
                // opened.
                if (UserManager.checkLogin(this)) {
                    toPulish(true, false);
                }
                break;
            case R.id.btn_webview_right:
                // The right button opens its target without a login check.
                toPulish(false, true);
                break;
        }

    }

    /**
     * The two flags say which button was pressed. For each type, the left button opens that type's
     * publish screen, and the right button opens Activity_OrderList with debt_type set to the type
     * as a string (for example, type 2 with the right button gives "2"). All six navigating
     * branches call finish, so this page is removed from the back stack.
     */
    private void toPulish(boolean isFirstBtn, boolean isLastBtn) {
        switch (type) {
            case 1:
                if (isFirstBtn) {
                    startActivity(Activity_Entrust_Publish.class);
                    finish();
                }
                if (isLastBtn) {
                    Intent intent = new Intent();
                    intent.setClass(this, Activity_OrderList.class);
                    intent.putExtra("debt_type", "1");
                    startActivity(intent);
                    finish();
                }
                break;
            case 2:
                if (isFirstBtn) {
                    startActivity(Activity_Reward_Publish.class);
                    finish();
                }
                if (isLastBtn) {
                    Intent intent = new Intent();
                    intent.setClass(this, Activity_OrderList.class);
                    intent.putExtra("debt_type", "2");
                    startActivity(intent);
                    finish();
                }
                break;
            case 3:
                if (isFirstBtn) {
                    startActivity(Activity_Debt_Publish.class);
                    finish();
                }
                if (isLastBtn) {
                    Intent intent = new Intent();
                    intent.setClass(this, Activity_OrderList.class);
                    intent.putExtra("debt_type", "3");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
