/*
 * Lets the user confirm a new bound phone number with an SMS code. The number arrives as the
 * "terminal" intent extra. Tapping the code view posts a code request (action 1). Once the server
 * answers "200", a runnable that reposts itself counts 60 seconds down on that view through the
 * handler, and reset() puts the view back. The save button posts the typed code with the number
 * (action 0), and a "200" answer sends the user to login. onSuccess and onError serve both posts
 * and tell them apart by actionId.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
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
import com.app.rrzclient.utils.AccountRedirect;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Activity_ChangePhone_GetCode
 * @PackageName: com.app.rrzclient.activity
 */
public class Activity_ChangePhone_GetCode extends BaseActivity implements RequestManager.RequestListener{


	/**
	 * The three view ids that onClick switches on.
	 */
	public int[] ids = { 
			R.id.tv_titlebar_left, 
			R.id.btn_changephone_save,
			R.id.tv_changephone_code};
	private EditText et_changephone_code;
	private TextView tv_changephone_code;

	private String terminal;

	/**
	 * Seconds left before the code can be requested again; each runnable pass lowers it by one and
	 * reset() restores 60.
	 */
	private int recLen = 60;

	/**
	 * Runs on the main thread: what 1 refreshes the countdown text, and what 0 ends the countdown
	 * through reset().
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 0:
                reset();
                break;

            case 1:
                tv_changephone_code.setText(recLen+ getString(R.string.info_sregetcode));
                break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * At one pass per second, recLen goes 59, 58 ... 0, and the pass that reaches 0 sends what 0.
	 * That pass still reposts itself, but the message is handled only after run() returns, so
	 * reset() removes the fresh post and the countdown stops.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			recLen--;
			if (recLen == 0) {
				message.what = 0;

			}
			handler.sendMessage(message);
			tv_changephone_code.setText(recLen+ getString(R.string.info_sregetcode));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_changephone_getcode);
		init();
	}

	private void init(){
		((TextView) findView(R.id.tv_titlebar_title)).setText("更换绑定手机");
		terminal = getIntent().getStringExtra("terminal");
		((TextView) findView(R.id.tv_getCode_title)).setText("请输入" + terminal + "收到的短信校验码");
		et_changephone_code = (EditText) findView(R.id.et_changephone_code);
		tv_changephone_code = (TextView) findView(R.id.tv_changephone_code);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			Activity_ChangePhone_GetCode.super.onBackPressed();
			break;

		case R.id.tv_changephone_code:
			JSONObject codeJson = new JSONObject();
			try {
				codeJson.put("terminal", terminal);
				codeJson.put("category", AppConstants.CATEGORY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stays disabled until the request either starts the countdown or fails, so one tap
			// sends one request.
			tv_changephone_code.setEnabled(false);
			postJson(ApiUrls.verifyCodeUrl, codeJson, this, 1);
			break;

		case R.id.btn_changephone_save:
			// The code is trimmed first, so whitespace alone counts as blank.
			if (CommonUtils.isBlank(et_changephone_code.getText().toString().trim())) {
				BaseToast.showText(this, getString(R.string.msg_null_vericode)).show();
				break;
			} else {
				LoadingDialog.show(this,getString(R.string.msg_info_commit));
				//提交
				JSONObject json = new JSONObject();
				try {
					json.put("update_flg", "4");
					json.put("mobile", terminal);
					json.put("code", et_changephone_code.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.userUpdateUrl, json, this, 0);

			}

			break;

		default:
			break;
		}

	}

	public void reset() {
		handler.removeCallbacks(runnable);
        recLen = 60;
        tv_changephone_code.setText(R.string.info_regetcode);
        tv_changephone_code.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}



	/**
	 * 请求开始
	 */
	@Override
	public void onRequest() {
		LoadingDialog.show(this,"");
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this,rInfo.getMsg()).show();
		// Every answer's message is toasted first. Only status "200" triggers the login redirect
		// or the countdown, and a failed code request re-enables the view so it can be tapped
		// again.
		if(rInfo.getStatus().equals("200")){

			if(actionId==0){
				AccountRedirect.redirectToLogin(this);
			}
			if(actionId==1){
				handler.postDelayed(runnable, 1000); // 开始计时
			}
		}else{
			if(actionId==1){
				tv_changephone_code.setEnabled(true);
			}
		}
	}

	/**
	 * 请求错误
	 */
	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		if(actionId==1) {
			tv_changephone_code.setEnabled(true);
		}
		BaseToast.showText(this, ErrorMessages.getMessage(error,this), Toast.LENGTH_LONG).show();
	}
}
