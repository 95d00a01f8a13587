/*
 * Rates the deal named by the debt_id and record_id extras. On submit, it checks for a star rating
 * of at least 1 and an optional comment, then posts both with the two ids to the evaluation URL
 * behind a loading dialog. The server message is always toasted, and only status "200" closes the
 * screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价 of the deal given by the "debt_id" and "record_id" extras: 1 to 5 stars and an optional
 * comment. Closes on "200".
 */
public class Activity_Evaluation extends BaseActivity implements RequestManager.RequestListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_evaluation_submit };
	private RatingBar rb_evaluation;
	private EditText et_evaluation_content;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluation);
		rb_evaluation = (RatingBar) findView(R.id.rb_evaluation);
		et_evaluation_content = (EditText) findView(R.id.et_evaluation_content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_evaluation_submit:
			// The cast drops any fraction of the rating: 2.5 stars become 2, and 0.5 becomes 0,
			// which the next check rejects.
			int rating = (int) rb_evaluation.getRating();
			String content = et_evaluation_content.getText().toString().trim();
			if (rating < 1) {
				BaseToast.showText(this, "请选择评分").show();
			} else if (!CommonUtils.isBlank(content) && !Validator.isValidText(content)) {
				BaseToast.showText(this, "评价内容格式不正确").show();
			} else {
				LoadingDialog.show(this, getString(R.string.msg_info_commit));
				JSONObject json = new JSONObject();
				try {
					json.put("debt_id", getIntent().getStringExtra("debt_id"));
					json.put("record_id", getIntent().getStringExtra("record_id"));
					// The rating is sent as a string, for example "4".
					json.put("evaluation", String.valueOf(rating));
					json.put("evaluation_content", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.debtEvaluationUrl, json, this, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// The dialog is dismissed on error too, leaving the form filled for another try.
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}
}
