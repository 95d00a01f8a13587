/*
 * Collects one debtor for the calling screen and returns it through setResult. The text fields are
 * read only in save, while the three address pickers write briefs[i] and codes[i] as each pick is
 * made; these two arrays are the state that pickAddress and save share. save validates in field
 * order and shows the first error. On success it packs everything into a DebtorBean sent back
 * under "bean" with RESULT_OK.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.Validator;
import com.forexpand.addresspicker.AddressPickListener;
import com.forexpand.addresspicker.AddressPicker;

/**
 * 添加债务人: returns the debtor as the "bean" extra (DebtorBean). Each of the three addresses is
 * kept as names "省#市#区", codes "p#c#d" and a detail; an address not picked stays "".
 */
public class Activity_Debtor extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_debtor_address_1, R.id.tv_debtor_address_2,
			R.id.tv_debtor_address_3, R.id.tv_debtor_save };
	private EditText et_debtor_name, et_debtor_number, et_debtor_legal, et_debtor_legal_id, et_debtor_phone;
	private EditText[] et_details;
	private TextView[] tv_addresses;
	/**
	 * Index i holds address i+1. "" means not picked, which save rejects only for the first
	 * address.
	 */
	private String[] briefs = { "", "", "" };
	private String[] codes = { "", "", "" };
	private AddressPicker addressPicker;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_debtor);
		et_debtor_name = (EditText) findView(R.id.et_debtor_name);
		et_debtor_number = (EditText) findView(R.id.et_debtor_number);
		et_debtor_legal = (EditText) findView(R.id.et_debtor_legal);
		et_debtor_legal_id = (EditText) findView(R.id.et_debtor_legal_id);
		et_debtor_phone = (EditText) findView(R.id.et_debtor_phone);
		tv_addresses = new TextView[] { (TextView) findView(R.id.tv_debtor_address_1),
				(TextView) findView(R.id.tv_debtor_address_2), (TextView) findView(R.id.tv_debtor_address_3) };
		et_details = new EditText[] { (EditText) findView(R.id.et_debtor_detail_1),
				(EditText) findView(R.id.et_debtor_detail_2), (EditText) findView(R.id.et_debtor_detail_3) };
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While the picker is open, every click is ignored, the back button included, so a second
		// picker cannot start over the first.
		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_debtor_address_1:
			pickAddress(0);
			break;
		case R.id.tv_debtor_address_2:
			pickAddress(1);
			break;
		case R.id.tv_debtor_address_3:
			pickAddress(2);
			break;
		case R.id.tv_debtor_save:
			save();
			break;
		default:
			break;
		}
	}

	private void pickAddress(final int index) {
		// addressPicker is kept in a field so onClick can check isShowing and the callback can
		// read the chosen names and codes.
		addressPicker = AddressPicker.getInstance();
		addressPicker.show(this, new AddressPickListener() {
			@Override
			public void onPick() {
				// A province left as "不限" (code "0") is no address.
				if ("0".equals(addressPicker.getProvinceCode())) {
					briefs[index] = "";
					codes[index] = "";
					// The label is cleared so the screen matches the emptied entry.
					tv_addresses[index].setText("");
					return;
				}
				// The province, city and district names are joined as "A#B#C", and the codes are
				// joined the same way, so each splits on "#" into three parts.
				briefs[index] = addressPicker.getProvince() + "#" + addressPicker.getCity() + "#"
						+ addressPicker.getDistrict();
				codes[index] = addressPicker.getProvinceCode() + "#" + addressPicker.getCityCode() + "#"
						+ addressPicker.getDistrictCode();
			}
		}, tv_addresses[index]);
	}

	private void save() {
		String name = et_debtor_name.getText().toString().trim();
		String number = et_debtor_number.getText().toString().trim();
		String legal = et_debtor_legal.getText().toString().trim();
		String legalId = et_debtor_legal_id.getText().toString().trim();
		String phone = et_debtor_phone.getText().toString().trim();
		String[] details = new String[3];
		// The three detail fields are read in the same index order as briefs and codes.
		for (int i = 0; i < 3; i++) {
			details[i] = et_details[i].getText().toString().trim();
		}
		// Checks run in field order and stop at the first failure. Legal person, its id and the
		// second and third addresses may stay empty.
		if (CommonUtils.isBlank(name) || !Validator.isValidText(name)) {
			BaseToast.showText(this, "请正确输入债务人名称").show();
		} else if (CommonUtils.isBlank(number) || !Validator.isValidText(number)) {
			BaseToast.showText(this, "请正确输入证件号码").show();
		} else if (!CommonUtils.isBlank(legal) && !Validator.isValidName(legal)) {
			BaseToast.showText(this, R.string.msg_error_legal).show();
		} else if (!CommonUtils.isBlank(legalId) && !Validator.isValidText(legalId)) {
			BaseToast.showText(this, R.string.msg_error_legal).show();
		} else if (CommonUtils.isBlank(phone)) {
			BaseToast.showText(this, R.string.msg_null_phone).show();
		} else if (!Validator.isValidPhone(phone)) {
			BaseToast.showText(this, R.string.msg_error_phone).show();
		} else if (CommonUtils.isBlank(briefs[0])) {
			BaseToast.showText(this, R.string.msg_null_city).show();
		} else if (CommonUtils.isBlank(details[0])) {
			BaseToast.showText(this, R.string.msg_null_address).show();
		} else if (!Validator.isValidText(details[0]) || (!CommonUtils.isBlank(details[1]) && !Validator.isValidText(details[1]))
				|| (!CommonUtils.isBlank(details[2]) && !Validator.isValidText(details[2]))) {
			BaseToast.showText(this, R.string.msg_error_address).show();
		} else {
			// Empty fields go into the bean as "", not null, because every value comes from trim()
			// or from the "" defaults.
			DebtorBean bean = new DebtorBean();
			bean.setDebter_name(name);
			bean.setDebter_number(number);
			bean.setCorporation_name(legal);
			bean.setCorporation_number(legalId);
			bean.setTelephone(phone);
			bean.setDebter_address_brief_1(briefs[0]);
			bean.setDebter_address_code_1(codes[0]);
			bean.setDebter_address_detail_1(details[0]);
			bean.setDebter_address_brief_2(briefs[1]);
			bean.setDebter_address_code_2(codes[1]);
			bean.setDebter_address_detail_2(details[1]);
			bean.setDebter_address_brief_3(briefs[2]);
			bean.setDebter_address_code_3(codes[2]);
			bean.setDebter_address_detail_3(details[2]);
			Intent data = new Intent();
			data.putExtra("bean", bean);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
