/*
 * Shows one debt order's page in a BaseWebView and turns clicks reported by the page's JavaScript
 * bridge into native screens or into confirmation dialogs that post JSON requests. The launching
 * intent supplies the page URL, the order whose debt_id goes into every request sent from here,
 * and fromType, which decides whether the right title-bar button adds or removes a favorite. Each
 * request goes through postJson with this activity as listener and a numeric action id. onSuccess
 * uses that id to flip the favorite state, to close the screen after a lawyer is confirmed, or
 * otherwise to reload the page so it shows the new server state. init must run before initIntent,
 * because loading the URL needs the web view it finds.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.JsBridge;
import com.app.rrzclient.pay.activity.Activity_Paypwd;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RequestManager listener for every postJson call made here, and as the JsBridge click
 * listener registered on the web view in init.
 */
public class CustomWebViewActivity extends BaseActivity implements RequestManager.RequestListener, JsBridge.OnJSClickListener {

    private BaseWebView webView;
    private ProgressBar web_src_loadProgress;
    private TextView tvTitle;
    public int[] ids = {R.id.tv_titlebar_left, R.id.tv_titlebar_right};

    /**
     * Starts from the intent extra and is rewritten in onSuccess after a favorite request, so once
     * set to 1 or 2 it only moves between those two values.
     */
    private int fromType = 0;// 0正常显示，1可添加收藏，2可取消收藏
    /**
     * Read from the "order" intent extra; its debt_id is the key sent in every request and passed
     * to most of the screens opened from onJSClick.
     */
    private HomeListViewInfo order;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        // The layout must be set before init looks up views, and init must come before initIntent
        // because loadUrl uses the web view that init assigns.
        setContentView(R.layout.webview_custom);
        init();
        initIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start as well as on every return, so the page is fetched again after
        // screens opened from onJSClick (payment, clues, records) come back.
        webView.reload();
    }

    /**
     * A blank or missing "url" extra leaves the web view empty instead of loading anything.
     */
    private void loadUrl(String url) {
        if (!CommonUtils.isBlank(url))
            webView.loadUrl(url);
    }

    private void initIntent() {
        String mainUrl = getIntent().getStringExtra("url");
        loadUrl(mainUrl);

        // If reading an extra throws, the exception is only printed, and fromType keeps whatever
        // value it held before the failure (0 by default).
        try {
            fromType = getIntent().getIntExtra("fromType", 0);
            order = ((HomeListViewInfo) getIntent().getSerializableExtra("order"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: fromType 1 labels the button "收藏" (add favorite), 2 labels it "取消收藏" (remove
        // favorite), and any other value leaves it blank so tapping it does nothing in onClick.
        if (fromType == 1) {
            ((TextView) findViewById(R.id.tv_titlebar_right)).setText("收藏");
        } else if (fromType == 2) {
            ((TextView) findViewById(R.id.tv_titlebar_right)).setText("取消收藏");
        } else {
            ((TextView) findViewById(R.id.tv_titlebar_right)).setText("");
        }
    }

    private void init() {
        webView = (BaseWebView) findView(R.id.webView);
        web_src_loadProgress = (ProgressBar) findView(R.id.web_src_loadProgress);
        tvTitle = (TextView) findView(R.id.tv_titlebar_title);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LogUtil.log("webview", "onPageStarted-----------------------");
                // The bar is hidden again in onPageFinished, so each navigation shows it again
                // here.
                if (web_src_loadProgress.getVisibility() == View.GONE)
                    web_src_loadProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.log("webview", "url--" + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.log("webview", "onPageFinished-----------------------");
                if (web_src_loadProgress.getVisibility() == View.VISIBLE)
                    web_src_loadProgress.setVisibility(View.GONE);
                // Lets network images load once the page has finished, ending any image blocking
                // set on these settings before.
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the clicked link in this same web view, so in-page navigation builds the
                // history that back() walks through.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is fed straight to the bar while it is
                // visible.
                web_src_loadProgress.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A page alert() is shown as a native dialog; the JsResult is confirmed at once,
                // so the script continues without waiting for the user to tap the button, and
                // returning true tells the WebView the alert was handled.
                ActionAlertDialog actionAlertDialog = new ActionAlertDialog(CustomWebViewActivity.this).normal();
                actionAlertDialog.setMessage(message).setPositiveButton("确认", null).show();
                result.confirm();
                return true;
            }
        });
        // Bridge clicks from the page arrive in onJSClick below.
        webView.setJSClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果webView有上一个网页，视为返回上一个url，否则结束本Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    private void back() {
        // Steps back through the web view's history while it has entries; only when none remain
        // does it fall through to the activity's normal back handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                back();
                break;
            case R.id.tv_titlebar_right:
                // fromType 0 gives the right button no action.
                if (fromType == 1) {
                    requestData();
                } else if (fromType == 2) {
                    requestData_cancle_favorite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the order to favorites; action id 10 is what onSuccess checks to switch the button to
     * "取消收藏".
     */
    private void requestData() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("debt_id", order.getDebt_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJson(ApiUrls.addFavoriteUrl, jsonObject, this, 10);
    }

    /**
     * Removes the favorite; action id 11 makes onSuccess switch the button back to "收藏".
     */
    private void requestData_cancle_favorite() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("debt_id", order.getDebt_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJson(ApiUrls.removeFavoriteUrl, jsonObject, this, 11);
    }

    @Override
    public void onJSClick(JsClickInfo jsInfo) {
        if (jsInfo.isDebt_contact()) {// 联系客服
            startActivity(Activity_Help.class);
        } else if (jsInfo.isImage()) {// 显示大图
            Intent intent = new Intent(this, Activity_H5ShowBigPic.class);
            intent.putExtra("pos", jsInfo.getIndex());
            intent.putStringArrayListExtra("picurls", jsInfo.getImageData());
            startActivity(intent);
        } else if (jsInfo.isSetTitle()) {
            // runOnUiThread runs the update at once when already on the UI thread and otherwise
            // posts it there, since the title view may only be changed from that thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvTitle.setText(jsInfo.getTitle());
                }
            });

        } else if (jsInfo.isVisit_protocol()) {// 委托律师协议
            Intent intent = new Intent(this, Activity_Agreement.class);
            intent.putExtra("indexType", 3);
            startActivity(intent);
        } else if (jsInfo.isContact_publisher()) { // 联系发单人
            Intent intent = new Intent(this, Activity_Chat.class);
            intent.putExtra("userId", jsInfo.getPublisherId());
            startActivity(intent);
        } else if (jsInfo.isReward_debt_deposit()) {// 向平台缴纳保证金
            JSONObject json = new JSONObject();
            try {
                json.put("debt_id", order.getDebt_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted without a confirmation dialog or loading dialog; action id 0 leads onSuccess
            // to reload the page.
            postJson(ApiUrls.requireBondUrl, json, this, 0);
        } else if (jsInfo.isReward_debt_provide()) {// 添加线索
            // Opens the clue screen only when UserManager.isAuthenticated returns true; otherwise
            // this method starts nothing.
            if (UserManager.isAuthenticated(this)) {
                Intent intent = new Intent(this, Activity_Provide_reward_clue.class);
                intent.putExtra("debt_id", order.getDebt_id());
                startActivity(intent);
            }
        } else if (jsInfo.isEntrust_debt_enter_lawyers()) {// 进入委托记录列表页面
            Intent intent = new Intent(this, Activity_Lawyer_RecordList.class);
            intent.putExtra("debt_id", order.getDebt_id());
            intent.putExtra("commissionRatio", jsInfo.getCommissionRatio());
            intent.putExtra("bondAmount", jsInfo.getBondAmount());
            startActivity(intent);
        } else if (jsInfo.isEntrust_debt_cancle()) {// 取消订单
            dialogDebt_cancle();
        } else if (jsInfo.isEvaluation_info()) {// 评价信息
            Intent intent = new Intent(this, Activity_Evaluation.class);
            intent.putExtra("debt_id", order.getDebt_id());
            intent.putExtra("record_id", jsInfo.getDebtRecordId());
            startActivity(intent);
        } else if (jsInfo.isReport_debt()) {// 委托债务详情页面 - 举报不实信息
            dialogReport_debt();
        } else if (jsInfo.isEntrust_debt_add_deposit_commission()) {// 追加托管佣金
            dialogDeposit_commission(jsInfo.getBondAcount());
        } else if (jsInfo.isEntrust_debt_add_commission()) {// 增加佣金比例
            dialogAdd_commission(jsInfo.getCommissionAcountRatio());
        } else if (jsInfo.isEntrust_debt_pay_commission()) {// 支付托管佣金
            dialogPay_commission(jsInfo.getCommissionAcount());
        } else if (jsInfo.isReward_debt_visit_record_process()) {// 查看委托进度
            Intent intent = new Intent(this, Activity_DebtRecord_List.class);
            intent.putExtra("debt_id", order.getDebt_id());
            startActivity(intent);
        } else if (jsInfo.isTransfer_debt_order()) {// 转让债务详情页面-我要意向
            if (UserManager.isAuthenticated(this)) {
                Intent intent = new Intent(this, Activity_MyIntent.class);
                intent.putExtra("debt_id", order.getDebt_id());
                intent.putExtra("realName", jsInfo.getRealName());
                intent.putExtra("phone", jsInfo.getPhone());
                startActivity(intent);
            }
        } else if (jsInfo.isTransfer_debt_recommend_lawyer()) {// 转让债务详情页面-推荐律师
            startActivity(Activity_LawyerList.class);
        } else if (jsInfo.isTransfer_debt_end()) {// 转让债务详情页面-结束交易
            // Ending a transfer order and closing a reward order (below) share this dialog and its
            // request.
            dialogDebt_finish();
        } else if (jsInfo.isTransfer_debt_buy_interest()) {// 受让债务记录-受让意向
            Intent intent = new Intent(this, Activity_IntentList.class);
            intent.putExtra("debt_id", order.getDebt_id());
            startActivity(intent);
        } else if (jsInfo.isTransfer_debt_visit_buy_interest()) {// 转让债务详情页面-查看意向购买详情
            Intent intent = new Intent(this, Activity_Intent.class);
            intent.putExtra("contact", jsInfo.getRealName());
            intent.putExtra("telephone", jsInfo.getPhone());
            intent.putExtra("content", jsInfo.getBuyInterest());
            startActivity(intent);
        } else if (jsInfo.isConfirm_entrust_lawyer()) {// 确认委托律师
            dialogEntrust_lawyer(jsInfo.getDebtRecordId());
        } else if (jsInfo.isEntrust_debt_order()) {// 委托债务详情页面-“我要接单”
            if (UserManager.isAuthenticated(this)) {
                Intent intent = new Intent(this, Activity_Lawyer_OrderEnsure.class);
                intent.putExtra("debt_id", order.getDebt_id());
                startActivity(intent);
            }
        } else if (jsInfo.isReward_debt_visit_record()) {// 债务详情页面-拟去追债
            Intent intent = new Intent(this, Activity_DebtRecord_List_Zhui.class);
            intent.putExtra("debt_id", order.getDebt_id());
            startActivity(intent);
        } else if (jsInfo.isReward_debt_pay()) {// 托管赏金-支付赏金
            dialogReward_debt_pay(jsInfo.getBondAmount());
        } else if (jsInfo.isReward_debt_end()) {// 托管赏金-关闭订单
            dialogDebt_finish();
        } else if (jsInfo.isReward_debt_unbond()) {// 托管赏金-托管赠款详情
            Intent intent = new Intent(this, Activity_Reward_debt_unbond.class);
            Bundle bundle = new Bundle();
            // The cast requires the list returned by getUnBond to be Serializable at runtime,
            // otherwise it throws ClassCastException before the screen opens.
            bundle.putSerializable("list", (Serializable) jsInfo.getUnBond());
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (jsInfo.isEntrust_debt_application_remittance()) {// 委托债务详情页面-已到款
            Intent intent = new Intent(this, Activity_Payment_List.class);
            intent.putExtra("debt_id", order.getDebt_id());
            startActivity(intent);
        } else if (jsInfo.isEntrust_debt_records()) {// 委托债务详情页面-委托记录
            Intent intent = new Intent(this, Activity_Debt_Records.class);
            intent.putExtra("commissionRatio", jsInfo.getCommissionRatio());
            intent.putExtra("bondAmount", jsInfo.getBondAmount());
            intent.putExtra("reason", jsInfo.getReason());
            intent.putExtra("recordId", jsInfo.getRecordId());
            startActivity(intent);
        } else if (jsInfo.isEntrust_debt_comfirm_commission()) {// 委托债务详情页面-确认到款
            dialogDebt_receivables();
        } else if (jsInfo.isReward_debt_cancle()) {// 取消赏金交易
            // Cancelling a reward order reuses the same dialog as cancelling an entrusted order,
            // so both post to cancelDebtUrl.
            dialogDebt_cancle();
        }
    }

    /**
     * 举报不实信息
     */
    private void dialogReport_debt() {
        // Empty input only shows a toast and sends nothing; otherwise the content is posted with
        // action id 3, and onSuccess reloads the page.
        final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).inputDialog();
        actionAlertDialog.setTitle("举报不实信息").setHint("请输入不实信息，最多100字").setNegativeButton("取消", null)
                .setPositiveButton("提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionAlertDialog.getInput().isEmpty()) {
                            BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_null_false_information)).show();
                        } else {
                            LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                            JSONObject json = new JSONObject();

                            try {
                                json.put("debt_id", order.getDebt_id());
                                json.put("report_content", actionAlertDialog.getInput());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            postJson(ApiUrls.reportDebterInfoUrl, json, CustomWebViewActivity.this, 3);
                        }
                    }
                }).show();
    }

    /**
     * 支付托管佣金
     *
     * @param txt 原本的托管佣金
     */
    private void dialogPay_commission(String txt) {
        // A pay status of "1" sends the user to Activity_Paypwd instead of showing the password
        // prompt, matching the prompt's message that no payment password is set.
        if (TextUtils.equals("1", UserManager.getCurrentUser().getPay_status())) {
            new ActionAlertDialog(this).normal().setTitle("提示").setMessage("您还没有设置密码，请先设置支付密码！")
                    .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(Activity_Paypwd.class);
                }
            }).show();

        } else {
            final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).passwordDialog();
            actionAlertDialog.setTitle("支付托管佣金").setMessage("您确定将您的托管佣金" + txt + "元全部支付给委托律师？").setNegativeButton("取消", null)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty password stops here with a toast; no request is sent.
                            if (actionAlertDialog.getPassword().isEmpty()) {
                                BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_null_pay_passwrod)).show();
                            } else {
                                LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                                JSONObject json = new JSONObject();

                                try {
                                    json.put("debt_id", order.getDebt_id());
                                    // Only the result of PasswordUtils.encrypt is put into the
                                    // JSON; the typed password itself is not sent.
                                    json.put("pay_password", PasswordUtils.encrypt(actionAlertDialog.getPassword()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Action id 4 has no special case in onSuccess, so success reloads
                                // the page.
                                postJson(ApiUrls.confirmEntrustDebtPaymentUrl, json, CustomWebViewActivity.this, 4);
                            }
                        }
                    }).show();
        }
    }

    /**
     * 追加托管佣金
     *
     * @param txt 原本的托管佣金
     */
    private void dialogDeposit_commission(String txt) {
        if (TextUtils.equals("1", UserManager.getCurrentUser().getPay_status())) {
            new ActionAlertDialog(this).normal().setTitle("提示").setMessage(getString(R.string.msg_info_set_password))
                    .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(Activity_Paypwd.class);
                }
            }).show();
        } else {
            // The input is checked before the password, so with both empty only the amount toast
            // appears. The amount is sent as the raw typed string in debt_bond.
            final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).depositDialog();
            actionAlertDialog.setTitle("追加托管佣金").setMessage("原有托管佣金:" + txt + "元").setHint("请输入要追加的托管佣金金额").setSuffix("元").setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionAlertDialog.getInput().isEmpty()) {
                        BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_null_depoist_commision)).show();
                    } else if (actionAlertDialog.getPassword().isEmpty()) {
                        BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_null_pay_passwrod)).show();
                    } else {
                        LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                        JSONObject json = new JSONObject();

                        try {
                            json.put("debt_id", order.getDebt_id());
                            json.put("pay_password", PasswordUtils.encrypt(actionAlertDialog.getPassword()));
                            json.put("debt_bond", actionAlertDialog.getInput());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Action id 5; on success the page reloads to show the new deposit.
                        postJson(ApiUrls.addDebtBondUrl, json, CustomWebViewActivity.this, 5);
                    }
                }
            }).show();

        }
    }

    /**
     * 追加佣金
     *
     * @param txt 原本的佣金比例
     */
    private void dialogAdd_commission(String txt) {
        // The current ratio from the page is only shown in the message; the request carries just
        // the new value the user types.
        final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).ratioDialog();
        actionAlertDialog.setTitle("追加佣金").setMessage("原有佣金比例:" + txt + "%").setHint("请输入新的佣金比例").setSuffix("%").setNegativeButton("取消", null)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is sent unless Validator.isValidRatio accepts the input; a
                        // rejected value only shows the error string toast.
                        if (Validator.isValidRatio(actionAlertDialog.getInput())) {

                            LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                            JSONObject json = new JSONObject();

                            try {
                                json.put("debt_id", order.getDebt_id());
                                json.put("debt_commission_ratio", actionAlertDialog.getInput());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            postJson(ApiUrls.addDebtComissionUrl, json, CustomWebViewActivity.this, 6);
                        } else {
                            BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_info_int_1_100)).show();
                        }
                    }
                }).show();
    }

    /**
     * 确认收款
     */
    private void dialogDebt_receivables() {
        // Posts with action id 7 when confirmed; tapping "取消" closes the dialog with no request.
        new ActionAlertDialog(this).normal().setTitle("确认收款").setMessage("确认您已收到全部佣金？一旦您确认后，发单人的托管佣金如未支付则会全额退还")
                .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                JSONObject json = new JSONObject();

                try {
                    json.put("debt_id", order.getDebt_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postJson(ApiUrls.confirmEntrustDebtReceivablesUrl, json, CustomWebViewActivity.this, 7);
            }
        }).show();
    }

    /**
     * 取消订单
     */
    private void dialogDebt_cancle() {
        // Action id 1 on confirmation; onSuccess then reloads the page.
        new ActionAlertDialog(this).normal().setTitle("取消订单").setMessage("您确认取消订单？")
                .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                JSONObject json = new JSONObject();

                try {
                    json.put("debt_id", order.getDebt_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postJson(ApiUrls.cancelDebtUrl, json, CustomWebViewActivity.this, 1);
            }
        }).show();
    }

    /**
     * 关闭订单
     */
    private void dialogDebt_finish() {
        // Action id 2 on confirmation; onSuccess then reloads the page.
        new ActionAlertDialog(this).normal().setTitle("关闭订单").setMessage("您确认关闭订单？")
                .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                JSONObject json = new JSONObject();

                try {
                    json.put("debt_id", order.getDebt_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postJson(ApiUrls.finishDebtUrl, json, CustomWebViewActivity.this, 2);
            }
        }).show();
    }


    /**
     * 确认委托此律师
     *
     * @param recordId 委托记录ID
     */
    private void dialogEntrust_lawyer(final String recordId) {
        // recordId comes from the bridge click and is sent with debt_id. Action id 8 is the only
        // id whose success closes this activity instead of reloading.
        new ActionAlertDialog(this).normal().setTitle("确认委托").setMessage("您确认委托该律师为您追债吗?").setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                JSONObject json = new JSONObject();

                try {
                    json.put("debt_id", order.getDebt_id());
                    json.put("debt_record_id", recordId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postJson(ApiUrls.confirmOrderEntrustDebtUrl, json, CustomWebViewActivity.this, 8);
            }
        }).show();
    }

    /**
     * 支付赏金
     */
    private void dialogReward_debt_pay(String txt) {
        // Uses the same pay-status check as the commission dialogs. It posts to addDebtBondUrl
        // like dialogDeposit_commission, but debt_bond is the amount handed over by the page
        // rather than a typed value, and it uses action id 4.
        if (TextUtils.equals("1", UserManager.getCurrentUser().getPay_status())) {
            new ActionAlertDialog(this).normal().setTitle("提示").setMessage("您还没有设置密码，请先设置支付密码！")
                    .setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(Activity_Paypwd.class);
                }
            }).show();
        } else {
            final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).passwordDialog();
            actionAlertDialog.setTitle("托管赏金").setMessage("需支付托管赏金金额:" + txt).setNegativeButton("取消", null).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionAlertDialog.getPassword().isEmpty()) {
                        BaseToast.showText(CustomWebViewActivity.this, getString(R.string.msg_null_pay_passwrod)).show();
                    } else {
                        LoadingDialog.show(CustomWebViewActivity.this, getString(R.string.msg_info_commit));

                        JSONObject json = new JSONObject();

                        try {
                            json.put("debt_id", order.getDebt_id());
                            json.put("pay_password", PasswordUtils.encrypt(actionAlertDialog.getPassword()));
                            json.put("debt_bond", txt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        postJson(ApiUrls.addDebtBondUrl, json, CustomWebViewActivity.this, 4);
                    }
                }
            }).show();
        }
    }

    /**
     * Left empty: the dialogs above show LoadingDialog themselves before calling postJson.
     */
    @Override
    public void onRequest() {
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        // The loading dialog is dismissed and the server message shown for every response,
        // whatever its status.
        LoadingDialog.dismiss();
        BaseToast.showText(this, rInfo.getMsg()).show();

        // Only status "200" changes state here; any other status just leaves the toast and the
        // current page.
        if (rInfo.getStatus().equals("200")) {

            // Example: with fromType 1 a tap posts id 10, and a "200" reply sets fromType to 2 and
            // the label to "取消收藏", so the next tap posts id 11.
            if (actionId == 10) {//点击收藏
                fromType = 2;
                ((TextView) findViewById(R.id.tv_titlebar_right)).setText("取消收藏");
            } else if (actionId == 11) {//点击取消收藏
                fromType = 1;
                ((TextView) findViewById(R.id.tv_titlebar_right)).setText("收藏");
            } else if (actionId == 8) {
                this.finish();
            } else {
                // Covers ids 0 to 7, whose results the page itself displays after reloading.
                webView.reload();
            }
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        // Network or server failures only dismiss the loading dialog and show a long toast built
        // by ErrorMessages; no state or button label changes.
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

}
