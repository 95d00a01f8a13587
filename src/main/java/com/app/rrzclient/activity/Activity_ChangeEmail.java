/*
 * Binds an email address through a two-step flow: request a verification code, then save the
 * address with that code. Pressing the code label validates the address, disables the label and
 * posts a code request (action 1). On success, the runnable starts a 120-second countdown that
 * updates the label through handler, and reset() re-enables the label when it ends. Saving
 * validates the address and a six-character code and posts an update (action 0), and the screen
 * closes on success.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangeEmail extends BaseActivity implements RequestManager.RequestListener {
    public int[] ids = {R.id.tv_titlebar_left, R.id.tv_changeemail_code, R.id.btn_changeemail_save};
    private EditText et_meinfo_changeemail;
    private EditText et_changeemail_code;
    private TextView tv_changeemail_code;
    /**
     * The email last read from the input, shared by the code request and the save request.
     */
    private String terminal;
    /**
     * Counts down one per second while the code label is locked; reset() puts it back to 120.
     */
    private int recLen = 120;//计时器剩余秒数

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_email);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("绑定电子邮箱");
        et_meinfo_changeemail = (EditText) findView(R.id.et_meinfo_changeemail);
        et_changeemail_code = (EditText) findView(R.id.et_changeemail_code);
        tv_changeemail_code = (TextView) findView(R.id.tv_changeemail_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            case R.id.tv_changeemail_code:
                terminal = et_meinfo_changeemail.getText().toString().trim();
                if (TextUtils.isEmpty(terminal)) {
                    BaseToast.showText(Activity_ChangeEmail.this, R.string.msg_null_email).show();
                } else if (!Validator.isValidEmail(terminal)) {
                    BaseToast.showText(Activity_ChangeEmail.this, R.string.msg_error_email).show();
                } else {
                    JSONObject codeJson = new JSONObject();
                    try {
                        codeJson.put("terminal", terminal);
                        codeJson.put("category", AppConstants.CATEGORY_EMAIL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Disabled before the request so repeated taps cannot send duplicate code
                    // requests; onSuccess or onError re-enable it when the request fails.
                    tv_changeemail_code.setEnabled(false);
                    postJson(ApiUrls.verifyCodeUrl, codeJson, this, 1);
                }

                break;
            case R.id.btn_changeemail_save:

                terminal = et_meinfo_changeemail.getText().toString().trim();
                if (CommonUtils.isBlank(terminal)) {
                    BaseToast.showText(Activity_ChangeEmail.this, getString(R.string.msg_null_email)).show();
                } else if (!Validator.isValidEmail(terminal)) {
                    BaseToast.showText(Activity_ChangeEmail.this, getString(R.string.msg_error_email)).show();
                } else if (CommonUtils.isBlank(et_changeemail_code.getText().toString().trim())) {
                    BaseToast.showText(Activity_ChangeEmail.this, getString(R.string.msg_null_vericode)).show();
                } else if (et_changeemail_code.getText().toString().trim().length() != 6) {
                    BaseToast.showText(Activity_ChangeEmail.this, getString(R.string.msg_error_vericod_length)).show();
                } else {
                    LoadingDialog.show(Activity_ChangeEmail.this, getString(R.string.msg_info_commit));
                    JSONObject json = new JSONObject();
                    try {
                        json.put("update_flg", "5");
                        json.put("email", terminal);
                        json.put("code", et_changeemail_code.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postJson(ApiUrls.userUpdateUrl, json, this, 0);

                }

                break;
        }
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 0 ends the countdown through reset(); what 1 shows the remaining seconds on the
            // label.
            switch (msg.what) {
                case 0:
                    reset();
                    break;
                case 1:
                    tv_changeemail_code.setText(recLen + getString(R.string.info_sregetcode));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            // Decrements before checking, so starting at 120 the 120th tick reaches 0 and sends
            // what 0 instead of 1.
            recLen--;
            if (recLen == 0) {
                message.what = 0;
            }
            handler.sendMessage(message);
            tv_changeemail_code.setText(recLen + getString(R.string.info_sregetcode));
            // Reschedules itself every second; it stops only when reset() or onDestroy removes the
            // pending post, and the queued what 0 triggers that removal after the final post.
            handler.postDelayed(this, 1000);
        }
    };

    public void reset() {
        // Removes any pending tick first, so restoring recLen to 120 does not start another lap of
        // the countdown.
        handler.removeCallbacks(runnable);
        recLen = 120;
        tv_changeemail_code.setText(R.string.info_regetcode);
        tv_changeemail_code.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticking so it does not update the label after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url,
                          int actionId) {
        LoadingDialog.dismiss();
        // The server message is shown for both outcomes and both actions.
        BaseToast.showText(Activity_ChangeEmail.this, rInfo.getMsg()).show();
        if (rInfo.getStatus().equals("200")) {
            if (actionId == 0) {
                finish();
            }
            if (actionId == 1) {
                // The countdown starts only after the server accepts the code request, with the
                // first tick one second later.
                handler.postDelayed(runnable, 1000);
            }
        } else {
            // A rejected code request frees the label at once, so the user can retry without
            // waiting.
            if (actionId == 1) {
                tv_changeemail_code.setEnabled(true);
            }
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        // A network failure on the code request also frees the label; the loading dialog is
        // dismissed even if only the save request had shown it.
        if (actionId == 1) {
            tv_changeemail_code.setEnabled(true);
        }
        BaseToast.showText(Activity_ChangeEmail.this, ErrorMessages.getMessage(error, this),
                Toast.LENGTH_LONG).show();
    }
}
