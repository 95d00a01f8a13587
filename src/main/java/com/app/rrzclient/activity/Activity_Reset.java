/*
 * New-password screen, opened with the phone number and verification code as the intent extras
 * "phone" and "code". The confirm button checks that both password entries are filled, valid and
 * equal. It then posts the phone as username, the encrypted password and the code. A "200" reply
 * saves the returned user and brings Activity_Login to the top.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;

import org.json.JSONObject;

public class Activity_Reset extends BaseActivity implements RequestManager.RequestListener{

	private TextView  tv_reset_next,tv_titlebar_title, tv_titlebar_left;
	private EditText et_reset_pwd,et_reset_rePwd;
	/**
	 * phone and code are read once in init and sent unchanged. A missing extra is null, and
	 * org.json's put with a null value leaves that key out of the payload.
	 */
	private String pwd, rePwd, phone,code;
	public int[] ids = { R.id.tv_forget_next,R.id.tv_titlebar_title,R.id.tv_titlebar_left,R.id.et_reset_pwd,R.id.et_reset_rePwd};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		code=intent.getStringExtra("code");
		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		et_reset_pwd = (EditText) findViewById(R.id.et_reset_pwd);
		et_reset_rePwd = (EditText) findViewById(R.id.et_reset_rePwd);
		tv_titlebar_title.setText(R.string.title_reset);
		tv_reset_next = (TextView) findViewById(R.id.tv_reset_next);
		tv_reset_next.setOnClickListener(this);
		tv_titlebar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_titlebar_left) {
			finish();
		} else if (v.getId() == R.id.tv_reset_next) {
			// 确认
			 pwd = et_reset_pwd.getText().toString().trim();
			 rePwd = et_reset_rePwd.getText().toString().trim();
			// Same order as registration: empty, format, confirmation empty, match. Only the first
			// failure is reported and nothing is posted.
			if (TextUtils.isEmpty(pwd)) {
				BaseToast.showText(this, getString(R.string.msg_null_new_pwd)).show();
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
			}
			
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("username", phone);
				jsonObject.put("password", PasswordUtils.encrypt(pwd));
				jsonObject.put("code",code);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The callbacks do not check actionId, since this screen makes only this one kind of
			// request.
			postJson(ApiUrls.resetPasswordUrl, jsonObject, this, 0);
		}
	}

	@Override
	public void onRequest() {

	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		// Only on "200" is the user saved and the login screen opened with CLEAR_TOP, dropping the
		// screens above it; the server's message is shown either way.
		if(rInfo.getStatus().equals("200")){
			UserBean result = CommonUtils.parseObject(object, UserBean.class);
			UserManager.saveUser(result);
			Intent intent = new Intent(this,Activity_Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		BaseToast.showText(this, rInfo.getMsg(),Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error,this),Toast.LENGTH_LONG).show();
		
	}
}
