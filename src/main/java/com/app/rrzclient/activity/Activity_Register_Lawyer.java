/*
 * Lawyer sign-up screen that validates the form, requests an SMS verification code and submits the
 * registration to the server. Each click copies every input field into the String fields, then
 * posts either a code request (actionId 1) or a registration request (actionId 0) through
 * postJson, with this activity as the listener. onSuccess and onError branch on that actionId. A
 * sent code starts a 60-second countdown on the code button, driven by runnable and handler, and a
 * successful registration stores the returned user and IM credentials and opens MainActivity. The
 * code button stays unclickable from the moment it is pressed until the countdown resets or the
 * request fails.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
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

public class Activity_Register_Lawyer extends BaseActivity implements RequestManager.RequestListener {

    private TextView tv_titlebar_left, tv_register_agree,tv_register_next, tv_titlebar_title, tv_register_code;
    private EditText et_register_phone, et_register_pwd,et_register_rePwd,et_register_code,et_register_finder_phone,et_register_realName,et_register_number;
    private CheckBox cb_register_agree;
    /**
     * Trimmed copies of the inputs, overwritten on every click; account is read again in onSuccess
     * to name the number the code was sent to.
     */
    private String realName,number, pwd,rePwd,code, account, finder_phone;

    /**
     * Seconds left before the code button can be pressed again; runnable counts it down and reset
     * restores it to 60.
     */
    private int recLen = 60;
    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm,
                         Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the window around the keyboard when it
        // does open, so the form is not covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_register_lawyer);
        init();
    }

    /**
     * Created during construction, so it is bound to the thread that built the activity. It
     * receives the per-second messages from runnable: what 1 refreshes the countdown label and
     * what 0 ends the countdown through reset.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
                    break;
                case 0:
                    reset();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ticks once a second after a code is sent. It decrements recLen, reports the tick to handler
     * and reposts itself unconditionally, so only reset (via the what 0 message) or onDestroy
     * stops it. Example: started at 60, the first run one second after the reply shows 59, and the
     * sixtieth run brings recLen to 0 and sends what 0.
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
            handler.sendMessage(message);
            tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
            // The repost is queued before handler processes the what 0 message, so reset's
            // removeCallbacks is what cancels this pending run.
            handler.postDelayed(this, 1000);

        }
    };

    private void init() {
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_register_next = (TextView) findViewById(R.id.tv_register_next);
        tv_register_agree= (TextView) findViewById(R.id.tv_register_agree);
        tv_register_code = (TextView) findViewById(R.id.tv_register_code);
        et_register_code= (EditText) findViewById(R.id.et_register_code);
        et_register_realName= (EditText) findViewById(R.id.et_register_realName);
        et_register_number= (EditText) findViewById(R.id.et_register_number);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_register_rePwd= (EditText) findViewById(R.id.et_register_rePwd);
        et_register_finder_phone= (EditText) findViewById(R.id.et_register_finder_phone);
        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
        tv_titlebar_title.setText(R.string.title_register);
        tv_register_agree.setOnClickListener(this);
        tv_register_code.setOnClickListener(this);
        tv_register_next.setOnClickListener(this);
        tv_titlebar_left.setOnClickListener(this);
        // The next button follows the agreement checkbox; its enabled state before the first
        // toggle comes from the layout.
        cb_register_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    tv_register_next.setEnabled(true);
                }else {
                    tv_register_next.setEnabled(false);
                }
            }
        });

    }




    @Override
    public void onClick(View v) {
      // Every input is read on every click, including back and agreement clicks, so the fields
      // always hold what was on screen at the last click.
      realName=  et_register_realName.getText().toString().trim();
        number=et_register_number.getText().toString().trim();
        account =  et_register_phone.getText().toString().trim();
        pwd =  et_register_pwd.getText().toString().trim();
        rePwd= et_register_rePwd.getText().toString().trim();
        finder_phone= et_register_finder_phone.getText().toString().trim();
        code= et_register_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                onBackPressed();
                break;
            case R.id.tv_register_agree:
                Intent intent = new Intent(this, Activity_Agreement.class);
                intent.putExtra("indexType", 0);
                startActivity(intent);
                break;
            case R.id.tv_register_code:

                // A code is only requested once every field except the code itself passes, checked
                // in the same order as registration. Only the first failing field's message is
                // shown, and nothing is sent.
                if (TextUtils.isEmpty(account)) {
                    BaseToast.showText(this, R.string.msg_null_phone).show();
                    return;
                } else if (!Validator.isValidPhone(account)) {
                    BaseToast.showText(this, R.string.msg_error_format).show();
                    return;
                } else if (TextUtils.isEmpty(realName)) {
                    BaseToast.showText(this, getResources().getString(R.string.msg_null_realName)).show();
                    return;
                } else if (!Validator.isRealName(realName)) {
                    BaseToast.showText(this, R.string.msg_error_realName).show();
                    return;
                } else if (TextUtils.isEmpty(number)) {
                    BaseToast.showText(this, R.string.msg_null_number).show();
                    return;
                } else if (!Validator.isLawyerNumber(number)) {
                    BaseToast.showText(this, R.string.msg_error_lawyerNumber).show();
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    BaseToast.showText(this, R.string.msg_null_password).show();
                    return;
                } else if (!Validator.isPassword(pwd)) {
                    BaseToast.showText(this, R.string.msg_error_password).show();
                    return;
                } else if (TextUtils.isEmpty(rePwd)) {
                    BaseToast.showText(this, R.string.msg_null_repass).show();
                    return;
                } else if (!Validator.isPassword(rePwd)) {
                    BaseToast.showText(this, R.string.msg_error_password).show();
                    return;
                } else if (!pwd.equals(rePwd)) {
                    BaseToast.showText(this, R.string.msg_error_different).show();
                    return;
                }

                // Payload for the code request: the phone number as terminal plus the app's fixed
                // category. A JSONException is only printed, and the request is still posted.
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("terminal", account);
                    jsonObject1.put("category", AppConstants.CATEGORY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocks repeat presses until the countdown started in onSuccess runs out, or
                // until onSuccess or onError re-enables the button after a failed request.
                tv_register_code.setClickable(false);
                postJson(ApiUrls.verifyCodeUrl, jsonObject1, this, 1);
                break;
            case R.id.tv_register_next:
                // The referrer phone is optional: it is only validated when filled in, and an
                // empty value is still sent as finder_phone.
                if(!TextUtils.isEmpty(finder_phone)){

                    if(!Validator.isValidPhone(finder_phone)){
                        BaseToast.showText(this, getString(R.string.msg_error_recommend_number)).show();
                        return;
                    }
                }

                if (TextUtils.isEmpty(account)) {
                    BaseToast.showText(this, R.string.msg_null_phone).show();
                    return;
                } else if (!Validator.isValidPhone(account)) {
                    BaseToast.showText(this, R.string.msg_error_phone).show();
                    return;
                } else if (TextUtils.isEmpty(realName)) {
                    BaseToast.showText(this, getResources().getString(R.string.msg_null_realName)).show();
                    return;
                } else if (!Validator.isRealName(realName)) {
                    BaseToast.showText(this, R.string.msg_error_realName).show();
                    return;
                }  else if (TextUtils.isEmpty(number)) {
                    BaseToast.showText(this, R.string.msg_null_number).show();
                    return;
                } else if (!Validator.isLawyerNumber(number)) {
                    BaseToast.showText(this, R.string.msg_error_lawyerNumber).show();
                    return;
                }else if (TextUtils.isEmpty(pwd)) {
                    BaseToast.showText(this, getString(R.string.msg_null_password)).show();
                    return;
                } else if (!Validator.isPassword(pwd)) {
                    BaseToast.showText(this, R.string.msg_error_password).show();
                    return;
                } else if (TextUtils.isEmpty(rePwd)) {
                    BaseToast.showText(this, R.string.msg_null_repass).show();
                    return;
                } else if (!pwd.equals(rePwd)) {
                    BaseToast.showText(this, R.string.msg_error_different).show();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    BaseToast.showText(this, R.string.msg_null_code).show();
                    return;
                }else if(!cb_register_agree.isChecked()){
                    BaseToast.showText(this, R.string.msg_info_argeement).show();
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("real_name",realName);
                    jsonObject.put("lawyer_number",number);
                    jsonObject.put("phone", account);
                    jsonObject.put("finder_phone", finder_phone);
                    // Only the password is encrypted, after trimming; the other fields and the
                    // code are sent as typed, minus surrounding spaces.
                    jsonObject.put("password", PasswordUtils.encrypt(pwd));
                    jsonObject.put("code",code);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                LoadingDialog.show(this, "");
                // actionId 0 marks this as the registration call for onSuccess and onError.
                postJson(ApiUrls.userIntegrationUrl, jsonObject, this, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequest() {
        // Shows the same loading dialog; onSuccess and onError dismiss it for both request types.
        LoadingDialog.show(this, "");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        if(rInfo.getStatus().equals("200")){
            if (actionId == 0) {
                UserBean result = CommonUtils.parseObject(object, UserBean.class);
                UserManager.saveUser(result);
                JPushHelper.getInstance(this).setAlias(result.getId());
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userId",result.getIm_usr());
                intent.putExtra("chatType", 1);
                BaseApplication.getInstance().setUserName(result.getIm_usr());
                BaseApplication.getInstance().setPassword(result.getIm_pwd());
                BaseApplication.getInstance().setNick(result.getNick());
                UserManager.saveImAccount(result.getIm_usr(),result.getIm_pwd());
                startActivity(intent);
            }
            if(actionId == 1){
                BaseToast.showText(this,"验证码已经发送到"+account,Toast.LENGTH_LONG).show();
                handler.postDelayed(runnable, 1000);
            }
            // On success, both request types also show the server's message after their own
            // handling.
            BaseToast.showText(this, rInfo.getMsg()).show();
        }
        else {
            // Only a failed code request re-enables the code button; a failed registration leaves
            // it as it was.
            if(actionId == 1){
                tv_register_code.setClickable(true);
            }
            BaseToast.showText(this, rInfo.getMsg(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        if(actionId == 1){
            tv_register_code.setClickable(true);
        }
        BaseToast.showText(this, ErrorMessages.getMessage(error,this),Toast.LENGTH_LONG).show();
    }
    /**
     * Ends the countdown: cancels the pending tick, restores recLen to 60 for the next request,
     * and puts back the normal label and clickability.
     */
    public void reset(){
        handler.removeCallbacks(runnable);
        recLen = 60;
        tv_register_code.setText(R.string.info_regetcode);
        tv_register_code.setClickable(true);
    };

    @Override
    protected void onDestroy() {
        // Cancels the self-reposting tick so it stops touching the views once the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
