/*
 * Registers a new account by validating the form, optionally requesting a verification code, and
 * posting a JSON registration request. onClick re-reads every field on each click, and nullJudge
 * checks them in a fixed order, showing a toast for the first problem. postJson sends each request
 * tagged with action id 0 for registration or 1 for the code. The RequestListener callbacks branch
 * on that id: a registration result saves the returned user, sets the push alias and chat
 * credentials and opens MainActivity; a code result starts a 60-second countdown. The countdown is
 * a Runnable that reposts itself every second on the shared Handler, whose messages update or
 * reset the code button.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.jpush.JPushHelper;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class Activity_Register extends BaseActivity implements RequestManager.RequestListener {
    private TextView tv_titlebar_left, tv_titlebar_title, tv_register_next,
            tv_register_agree, tv_register_code;
    private CheckBox cb_register_agree;
    private EditText et_register_code, et_register_phone, et_register_pwd, et_register_rePwd, et_register_finder_phone, et_register_nick;
    /**
     * code 验证码  account 手机号  pwd 登录密码  rePwd 确认密码  nick 昵称  finder_phone 推荐人手机号
     */
    private String code, account, pwd, rePwd, nick, finder_phone;

    /**
     * Account category from the "category" extra. The value "3" turns the nickname field into a
     * company-name field capped at 60 characters with its own empty-field message; the value is
     * also sent as "type" on registration.
     */
    private String type;

    /**
     * Seconds left in the resend countdown; runnable lowers it and reset restores it to 60.
     */
    private int recLen = 60;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        type = getIntent().getStringExtra("category");
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);

        tv_register_next = (TextView) findViewById(R.id.tv_register_next);
        tv_register_agree = (TextView) findViewById(R.id.tv_register_agree);
        tv_register_code = (TextView) findViewById(R.id.tv_register_code);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_register_rePwd = (EditText) findViewById(R.id.et_register_rePwd);
        et_register_finder_phone = (EditText) findViewById(R.id.et_register_finder_phone);
        et_register_nick = (EditText) findViewById(R.id.et_register_nick);
        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);

        tv_titlebar_title.setText(R.string.title_register);
        // TextUtils.equals accepts a null type, so a missing extra takes the personal-nickname
        // branch.
        if (TextUtils.equals("3", type)) {
            et_register_nick.setHint("公司名称");
            InputFilter[] filters = {new InputFilter.LengthFilter(60)};
            et_register_nick.setFilters(filters);
        }

        tv_register_agree.setOnClickListener(this);
        tv_register_code.setOnClickListener(this);
        tv_register_next.setOnClickListener(this);
        tv_titlebar_left.setOnClickListener(this);
        // The next button is enabled only while the agreement box is checked; its state before the
        // first toggle comes from the layout.
        cb_register_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_register_next.setEnabled(true);
                } else {
                    tv_register_next.setEnabled(false);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Fields are read on every click, including back and agreement clicks, so nullJudge always
        // sees the current trimmed text.
        account = et_register_phone.getText().toString().trim();
        pwd = et_register_pwd.getText().toString().trim();
        rePwd = et_register_rePwd.getText().toString().trim();
        code = et_register_code.getText().toString().trim();
        nick = et_register_nick.getText().toString().trim();
        finder_phone = et_register_finder_phone.getText().toString().trim();

        switch (view.getId()) {
            case R.id.tv_register_next:

                // Checks run in order: the form through nullJudge, then the code, then the
                // agreement box. Only the first failure is shown.
                if (nullJudge()) {
                    if (TextUtils.isEmpty(code)) {
                        BaseToast.showText(this, R.string.msg_null_code).show();
                        return;
                    }
                    if (!cb_register_agree.isChecked()) {
                        BaseToast.showText(this, R.string.msg_info_argeement).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();


                    try {
                        jsonObject.put("phone", account);
                        jsonObject.put("code", code);
                        // Only the password goes through PasswordUtils.encrypt; the other fields
                        // are sent as typed after trimming.
                        jsonObject.put("password", PasswordUtils.encrypt(pwd));
                        jsonObject.put("type", type);
                        jsonObject.put("nick", nick);
                        jsonObject.put("finder_phone", finder_phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Action id 0 routes the response to the registration branch of onSuccess.
                    postJson(ApiUrls.userRegisterUrl, jsonObject, Activity_Register.this, 0);

                }

                break;
            case R.id.tv_titlebar_left:
                finish();
                break;
            case R.id.tv_register_code:
                // Requesting a code runs the full form validation, so the phone, password,
                // confirmation and nickname must already be valid before a code can be sent.
                if (nullJudge()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("terminal", account);
                        object.put("category", AppConstants.CATEGORY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The code button is disabled before posting so that extra taps cannot send
                    // duplicates. onError and a non-200 reply re-enable it, while a successful
                    // reply keeps it disabled for the countdown.
                    tv_register_code.setClickable(false);
                    postJson(ApiUrls.verifyCodeUrl, object, Activity_Register.this, 1);
                }

                break;
            case R.id.tv_register_agree:
                Intent argreeIntent = new Intent(this, Activity_Agreement.class);
                argreeIntent.putExtra("indexType", 1);
                startActivity(argreeIntent);
                break;
            default:
                break;
        }
    }

    private boolean nullJudge() {
        // The referrer phone is optional: empty passes, but any text must be a valid phone.
        // Because it is checked first, its error appears before a missing-account error.
        if (!TextUtils.isEmpty(finder_phone) && !Validator.isValidPhone(finder_phone)) {
            BaseToast.showText(this, getString(R.string.msg_error_recommend_number)).show();
            return false;

        }
        if (TextUtils.isEmpty(account)) {
            BaseToast.showText(this, R.string.msg_null_phone).show();
            return false;
        } else {
            if (!Validator.isValidPhone(account)) {
                BaseToast.showText(this, R.string.msg_error_format).show();
                return false;
            }
        }
        if (TextUtils.isEmpty(pwd)) {
            BaseToast.showText(this, getString(R.string.msg_null_password)).show();
            return false;
        } else {
            if (!Validator.isPassword(pwd)) {
                BaseToast.showText(this, R.string.msg_error_password).show();
                return false;
            }
        }
        if (TextUtils.isEmpty(rePwd)) {
            BaseToast.showText(this, R.string.msg_null_repass).show();
            return false;
        } else {
            // Both values were trimmed in onClick, so passwords that differ only in leading or
            // trailing spaces count as equal.
            if (!pwd.equals(rePwd)) {
                BaseToast.showText(this, R.string.msg_error_different).show();
                return false;
            }
        }


        // Both branches apply isValidNick; they differ only in the message shown for an empty
        // field.
        if (TextUtils.equals("3", type)) {
            if (TextUtils.isEmpty(nick)) {
                BaseToast.showText(this, R.string.msg_null_company).show();
                return false;
            } else {
                if (!Validator.isValidNick(nick)) {
                    BaseToast.showText(this, R.string.msg_error_nick).show();
                    return false;
                }
            }
        } else {
            if (TextUtils.isEmpty(nick)) {
                BaseToast.showText(this, R.string.msg_null_nick).show();
                return false;
            } else {
                if (!Validator.isValidNick(nick)) {
                    BaseToast.showText(this, R.string.msg_error_nick).show();
                    return false;
                }
            }
        }


        return true;
    }

    @Override
    public void onRequest() {
        LoadingDialog.show(this, "");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        // Status is compared as the string "200". Any other status shows the server message and,
        // for a code request, makes the button clickable again.
        if (rInfo.getStatus().equals("200")) {
            if (actionId == 0) {
                // The parsed user is saved, its id becomes the push alias, and its chat user and
                // password are stored both on the application object and through UserManager.
                UserBean userBean = CommonUtils.parseObject(object, UserBean.class);
                UserManager.saveUser(userBean);
                JPushHelper.getInstance(Activity_Register.this).setAlias(userBean.getId());

                BaseApplication.getInstance().setUserName(userBean.getIm_usr());
                BaseApplication.getInstance().setPassword(userBean.getIm_pwd());
                BaseApplication.getInstance().setNick(userBean.getNick());



                UserManager.saveImAccount(userBean.getIm_usr(), userBean.getIm_pwd());


                Intent intent = new Intent();
                // 清除栈中位于 MainActivity 之上的页面
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userId", userBean.getIm_usr());
                intent.putExtra("chatType", 1);
                intent.setClass(Activity_Register.this, MainActivity.class);
                startActivity(intent);
                // 注册成功弹出msg
                BaseToast.showText(Activity_Register.this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
            }
            if (actionId == 1) {
                BaseToast.showText(Activity_Register.this, "验证码已经发送到" + account, Toast.LENGTH_LONG).show();
                // Starts the countdown one second later; each run of runnable lowers recLen by
                // one.
                handler.postDelayed(runnable, 1000);
                // 倒计时期间禁止重复获取验证码
                tv_register_code.setClickable(false);
            }
        } else {// 服务器返回非200状态码
            if (actionId == 1) tv_register_code.setClickable(true);
            BaseToast.showText(Activity_Register.this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onError(VolleyError networkError, String url, int actionId) {
        LoadingDialog.dismiss();
        if (actionId == 1) tv_register_code.setClickable(true);
        BaseToast.showText(this, ErrorMessages.getMessage(networkError, this), Toast.LENGTH_LONG).show();

    }

    /**
     * A message with what 1 refreshes the remaining-seconds label, and what 0 ends the countdown
     * through reset.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reset();
                    break;
                case 1:
                    tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 重置验证码状态
     */
    public void reset() {
        // Cancels any pending countdown tick before restoring 60 seconds and making the button
        // clickable again.
        handler.removeCallbacks(runnable);
        recLen = 60;
        tv_register_code.setText(R.string.info_regetcode);
        tv_register_code.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the runnable stops reposting itself once the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Each run lowers recLen, queues a message and reposts itself. When recLen reaches 0 the
     * queued message has what 0, so reset runs after this run has already reposted, and its
     * removeCallbacks cancels that repost. Trace: recLen goes from 60 to 59 one second after a
     * successful code request, and sixty ticks later the label returns to the regetcode text.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            recLen--;
            if (recLen == 0) {
                message.what = 0;
            }
            // 发送message
            handler.sendMessage(message);
            // Sets the label directly as well as through the what 1 message, so at zero it briefly
            // shows 0 before reset replaces the text.
            tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
            handler.postDelayed(this, 1000);
        }
    };
}
