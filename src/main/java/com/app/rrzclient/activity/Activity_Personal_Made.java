/*
 * Edits which areas and debt types the user follows. onCreate asks for the user detail, and
 * onSuccess fills the area text and the three check boxes from it. Area picks are appended to the
 * comma-joined area string, and saving posts the area together with the numbers of the checked
 * types, then closes on a 200 reply.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.forexpand.addresspicker.AddressPickListener;
import com.forexpand.addresspicker.AddressPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：关注的地区("省-市-区"，多个用逗号隔开)和案件类型("1,2,3")，从用户详情读出，
 * 保存到 user_update(update_flg 3)。actionId 0 为读取，1 为保存。
 */
public class Activity_Personal_Made extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_made_area_add, R.id.tv_made_area_clear, R.id.tv_made_save };

	private TextView tv_made_area, tv_made_area_pick;
	/**
	 * Box i stands for type number i + 1.
	 */
	private CheckBox[] cb_types = new CheckBox[3];
	private AddressPicker addressPicker;
	/**
	 * The comma-joined areas: the same string shown in tv_made_area and sent as attention_area.
	 */
	private String area = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_made);
		tv_made_area = (TextView) findView(R.id.tv_made_area);
		tv_made_area_pick = (TextView) findView(R.id.tv_made_area_pick);
		cb_types[0] = (CheckBox) findView(R.id.cb_made_type1);
		cb_types[1] = (CheckBox) findView(R.id.cb_made_type2);
		cb_types[2] = (CheckBox) findView(R.id.cb_made_type3);

		// 关注的内容随用户详情一起返回
		postJson(ApiUrls.userDetailUrl, new JSONObject(), this, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_made_area_add:
				addressPicker = AddressPicker.getInstance();
				addressPicker.show(this, new AddressPickListener() {
					@Override
					public void onPick() {
						// The picked area is read from tv_made_area_pick, the view passed to
						// show().
						String picked = tv_made_area_pick.getText().toString();
						// The first pick sets area on its own, and later picks append with a
						// comma; the same area picked twice appears twice.
						area = TextUtils.isEmpty(area) ? picked : area + "," + picked;
						tv_made_area.setText(area);
					}
				}, tv_made_area_pick);
				break;
			case R.id.tv_made_area_clear:
				area = "";
				tv_made_area.setText(area);
				break;
			case R.id.tv_made_save:
				StringBuilder types = new StringBuilder();
				for (int i = 0; i < cb_types.length; i++) {
					if (cb_types[i].isChecked()) {
						// Example: boxes 1 and 3 checked give "1,3", and no box checked gives "".
						if (types.length() > 0) {
							types.append(",");
						}
						types.append(i + 1);
					}
				}
				JSONObject json = new JSONObject();
				try {
					json.put("attention_area", area);
					json.put("attention_debt_type", types.toString());
					json.put("update_flg", "3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.userUpdateUrl, json, this, 1);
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
		if (!"200".equals(rInfo.getStatus())) {
			BaseToast.showText(this, rInfo.getMsg()).show();
			return;
		}
		if (actionId == 0) {
			JSONObject json = (JSONObject) value;
			// optString yields "" for a missing key, so a user who follows no area sees an empty
			// area.
			area = json.optString("attention_area");
			tv_made_area.setText(area);
			// Wrapping the value in commas makes the match exact: "1,3" becomes ",1,3,", which
			// contains ",1," and ",3," but not ",2,"; an empty value becomes ",," and checks no
			// box.
			String types = "," + json.optString("attention_debt_type") + ",";
			for (int i = 0; i < cb_types.length; i++) {
				cb_types[i].setChecked(types.contains("," + (i + 1) + ","));
			}
		} else {
			// A successful save shows the server's message and closes the screen.
			BaseToast.showText(this, rInfo.getMsg()).show();
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
