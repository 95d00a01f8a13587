/*
 * Changes the user's nickname. The current nick is read from UserManager for display, the new one
 * is checked and then posted, and only a 200 reply changes the locally stored user before the
 * screen closes.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称(user_update，update_flg 2)，成功后更新保存的用户。
 */
public class Activity_ModifyNick extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_modifynick_save };

	private EditText et_modifynick_nick;
	/**
	 * The nick as sent, kept so onSuccess saves exactly that value rather than reading the field
	 * again.
	 */
	private String nick;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_nick);
		((TextView) findView(R.id.tv_modifynick_current)).setText(UserManager.getCurrentUser().getNick());
		et_modifynick_nick = (EditText) findView(R.id.et_modifynick_nick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_modifynick_save:
				nick = et_modifynick_nick.getText().toString().trim();
				// Empty input is checked before Validator.isValidNick so that each case gets its
				// own message.
				if (TextUtils.isEmpty(nick)) {
					BaseToast.showText(this, R.string.msg_null_nick).show();
					return;
				}
				if (!Validator.isValidNick(nick)) {
					BaseToast.showText(this, R.string.msg_error_nick).show();
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("nick", nick);
					json.put("update_flg", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.userUpdateUrl, json, this, 0);
				break;
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "");
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The server's message is shown for success and failure alike.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			UserBean user = UserManager.getCurrentUser();
			// The local copy changes only after the server accepts the nick; a failure leaves the
			// stored user untouched.
			user.setNick(nick);
			UserManager.saveUser(user);
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
