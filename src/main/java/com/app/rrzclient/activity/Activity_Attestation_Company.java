/*
 * Collects a company's verification details, a photo and a region, checks them, uploads the photo
 * and then posts everything to the attestation endpoint. On start it requests the user's detail
 * (action 1) and fills the form from it. Tapping next copies the trimmed field text into fields,
 * upLoadPictrue checks them in a fixed order and starts the image upload. The upload callbacks go
 * through mHandler, and on success sendData posts the form (action 0), whose reply saves the user
 * and closes the screen. The picker, the profile fill and the submission all share address and
 * lawyer_code, each kept in province#city#district order.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.callback.HttpCallback;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.OssImageUploader;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PhotoPicker;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;
import com.android.volley.VolleyError;
import com.forexpand.addresspicker.AddressPicker;
import com.forexpand.addresspicker.AddressPickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [实名认证 - 公司]
 */
public class Activity_Attestation_Company extends BaseActivity implements HttpCallback, RequestManager.RequestListener {

    // 变量
    private AddressPicker addressPicker;
    /**
     * Region names joined with "#", e.g. "P#C#D"; empty means no region is set, and upLoadPictrue
     * then asks for one.
     */
    private String address = "";
    /**
     * Region codes in the same order as address; the value "0#0#0" is rejected by upLoadPictrue as
     * no region chosen.
     */
    private String lawyer_code = "";
    // 组件
    private EditText et_realNameC_address, et_realNameC_name, et_realNameC_code, et_realNameC_legal, et_realNameC_id;
    private EditText et_realNameC_email;
    private TextView tv_realNameC_address, tv_titlebar_left, tv_titlebar_title, tv_realNameC_next, tv_realNameC_failed;
    private ImageView iv_realNameC_realPhoto;
    // 事件处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // The first string of the upload result is sent as the photo's URI in
                    // sendData.
                    String[] strs = (String[]) msg.obj;
                    sendData(strs[0]);
                    break;
                // Upload failure closes the commit dialog opened by upLoadPictrue, so the user can
                // try again.
                case 400:
                    LoadingDialog.dismiss();
                    BaseToast.showText(Activity_Attestation_Company.this, R.string.msg_error_upload_failed).show();
                    break;
            }
        }
    };
    /**
     * Replaced on each photo tap; onActivityResult reads the result from whichever instance is
     * current.
     */
    private PhotoPicker imgUtil = new PhotoPicker(this, 2);
    /**
     * Stays null until a photo is picked, and a failed pick sets it back to null, which blocks
     * submission.
     */
    private Bitmap bitmap;
    /**
     * Snapshot of the form taken when next is tapped; sendData sends these values, not the live
     * text in the fields.
     */
    private String number, legal, identify, address_detail, name, email;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager,
                         Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so the lower
        // fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_attestation_company);
        init();
    }

    /* 控件初始化 */
    private void init() {
        // 1.绑定控件
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_realNameC_next = (TextView) findViewById(R.id.tv_realNameC_next);
        tv_realNameC_address = (TextView) findViewById(R.id.tv_realNameC_address);
        tv_realNameC_failed = (TextView) findViewById(R.id.tv_realNameC_failed);
        et_realNameC_name = (EditText) findViewById(R.id.et_realNameC_name);
        et_realNameC_code = (EditText) findViewById(R.id.et_realNameC_code);
        et_realNameC_legal = (EditText) findViewById(R.id.et_realNameC_legal);
        et_realNameC_id = (EditText) findViewById(R.id.et_realNameC_id);
        et_realNameC_address = (EditText) findViewById(R.id.et_realNameC_address);
        et_realNameC_email = (EditText) findViewById(R.id.et_realNameC_email);
        iv_realNameC_realPhoto = (ImageView) findViewById(R.id.iv_realNameC_realPhoto);
        iv_realNameC_realPhoto.setOnClickListener(this);
        // 2.事件绑定
        tv_titlebar_title.setText(R.string.title_realName);
        tv_realNameC_address.setOnClickListener(this);
        tv_titlebar_left.setOnClickListener(this);
        tv_realNameC_next.setOnClickListener(this);

        // An empty body is enough for the detail request; actionId 1 sends the reply to
        // getUserInfo to prefill the form.
        JSONObject json = new JSONObject();
        postJson(ApiUrls.userDetailUrl, json, this, 1);
    }

    @Override
    public void onClick(View v) {
        // While the region picker is open every click is ignored, including the title bar's back
        // button.
        if ((addressPicker != null && addressPicker.isShowing())) return;
        switch (v.getId()) {
            case R.id.tv_realNameC_address:
                addressPicker = AddressPicker.getInstance();
                addressPicker.show(this, new AddressPickListener() {
                    @Override
                    public void onPick() {
                        // 返回地址
                        StringBuffer codeBuf = new StringBuffer();
                        codeBuf.append(addressPicker.getProvinceCode());
                        if (!"".equals(codeBuf.toString())) {
                            codeBuf.append("#");
                        }
                        codeBuf.append(addressPicker.getCityCode());
                        if (!"".equals(codeBuf.toString())) {
                            codeBuf.append("#");
                        }
                        codeBuf.append(addressPicker.getDistrictCode());
                        lawyer_code = codeBuf.toString();
                        // The label holds names joined with "-", so "P-C-D" becomes "P#C#D" to
                        // match the profile's format.
                        address = tv_realNameC_address.getText().toString().trim().replace("-", "#");
                    }
                }, tv_realNameC_address);
                break;
            case R.id.iv_realNameC_realPhoto:
                imgUtil = new PhotoPicker(this, 2);
                imgUtil.show();
                break;
            case R.id.tv_realNameC_next:
                // Fields are trimmed, so text made only of spaces counts as empty in the checks.
                name = et_realNameC_name.getText().toString().trim();
                number = et_realNameC_code.getText().toString().trim();
                legal = et_realNameC_legal.getText().toString().trim();
                identify = et_realNameC_id.getText().toString().trim();
                address_detail = et_realNameC_address.getText().toString().trim();
                email = et_realNameC_email.getText().toString().trim();
                upLoadPictrue();
                break;
            case R.id.tv_titlebar_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the picker; a null bitmap puts the placeholder image back.
        bitmap = imgUtil.getResultBitmap(requestCode, resultCode, data);
        if (bitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            iv_realNameC_realPhoto.setBackground(bd);
        } else {
            iv_realNameC_realPhoto.setBackgroundResource(R.drawable.my_photo);
        }
    }

    @Override
    public void onRequest() {
        // Shows the loading dialog when a request starts; onSuccess and onError both dismiss it.
        LoadingDialog.show(this, "");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url,
                          int actionId) {
        LoadingDialog.dismiss();
        // Status is compared as the string "200"; on any other status only the server message is
        // shown.
        if (rInfo.getStatus().equals("200")) {
            // The reply is parsed as a UserBean for both actions, before the switch picks what to
            // do with it.
            UserBean user = CommonUtils.parseObject(object, UserBean.class);
            switch (actionId) {
                case 0:// 完善认证
                    BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
                    // The submit reply replaces the stored user before the screen closes.
                    UserManager.saveUser(user);
                    onBackPressed();
                    break;
                case 1:// 获取用户信息
                    getUserInfo(user);
                    break;
            }
        } else {
            BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        // Network errors only show a message; the entered form and the picked photo stay as they
        // were.
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

    private void upLoadPictrue() {
        // Checks run in order and stop at the first failure with its own toast; the upload starts
        // only when all pass and a photo is present.
        if (TextUtils.isEmpty(name)) {
            BaseToast.showText(this, R.string.msg_null_company).show();
        } else if (!Validator.isValidText(name)) {
            BaseToast.showText(this, R.string.msg_error_companyName).show();
        } else if (TextUtils.isEmpty(number)) {
            BaseToast.showText(this, R.string.msg_null_companyCode).show();
        } else if (!Validator.isValidText(number)) {
            BaseToast.showText(this, R.string.msg_error_legal).show();
        } else if (TextUtils.isEmpty(legal)) {
            BaseToast.showText(this, R.string.msg_null_legal).show();
        } else if (!Validator.isValidName(legal)) {
            BaseToast.showText(this, R.string.msg_error_legal).show();
        } else if (TextUtils.isEmpty(identify)) {
            BaseToast.showText(this, R.string.msg_null_id).show();
        } else if (!Validator.isValidIdCard(identify)) {
            BaseToast.showText(this, R.string.msg_error_identify).show();
        } else if (address.equals("")) {
            BaseToast.showText(this, R.string.msg_null_city).show();
            address = "";
        } else if (lawyer_code.equals("0#0#0")) {
            BaseToast.showText(this, R.string.msg_null_city).show();
            lawyer_code = "";
        } else if (TextUtils.isEmpty(address_detail)) {
            BaseToast.showText(this, R.string.msg_null_address).show();
        } else if (!Validator.isValidText(address_detail)) {
            BaseToast.showText(this, R.string.msg_error_address).show();
        } else if (TextUtils.isEmpty(email)) {
            BaseToast.showText(this, R.string.msg_null_email).show();
        } else if (!Validator.isValidEmail(email)) {
            BaseToast.showText(this, R.string.msg_error_email).show();
        } else if (bitmap != null) {
            LoadingDialog.show(this, getString(R.string.msg_info_commit));
            // The activity is passed as the upload listener, so onUploadSuccess or onUploadFailure
            // receives the outcome.
            OssImageUploader ossUpload = new OssImageUploader(this, this);
            ossUpload.uploadBitmap(bitmap);
        } else {
            BaseToast.showText(this, R.string.msg_null_photo_register).show();
        }
    }

    /**
     * Called only after a successful upload, with the uploaded photo's URI.
     */
    private void sendData(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("lawyer_address", address);
            json.put("lawyer_code", lawyer_code);
            json.put("lawyer_detail_address", address_detail);
            json.put("real_name", name);
            json.put("corporation_real_name", legal);
            json.put("corporation_identify_number", identify);
            // The company code field goes under identify_number, and the legal person's ID goes
            // under corporation_identify_number.
            json.put("identify_number", number);
            json.put("email", email);
            json.put("identify_front_uri", url);

            // actionId 0 makes onSuccess save the user and close the screen.
            postJson(ApiUrls.userAttestUrl, json, this, 0);
        } catch (JSONException e) {
            // A JSON error is only logged, so no request is sent and the commit dialog from
            // upLoadPictrue stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadSuccess(String[] strs) {
        // Passes the result through the handler instead of calling sendData here.
        mHandler.obtainMessage(200, strs).sendToTarget();
    }

    @Override
    public void onUploadFailure(String[] strs) {
        // The failure strings are not used; only code 400 is sent.
        mHandler.obtainMessage(400).sendToTarget();
    }

    /* 获取用户信息并设置到界面 */
    private void getUserInfo(UserBean user) {
        if (user != null) {
            // nullToEmpty keeps missing profile values from being shown as text.
            et_realNameC_name.setText(CommonUtils.nullToEmpty(user.getName()));
            et_realNameC_legal.setText(CommonUtils.nullToEmpty(user.getCorporation_real_name()));
            et_realNameC_code.setText(CommonUtils.nullToEmpty(user.getCorporation_organization_num()));
            et_realNameC_address.setText(CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
            et_realNameC_email.setText(CommonUtils.nullToEmpty(user.getEmail()));
            et_realNameC_id.setText(CommonUtils.nullToEmpty(user.getCorporation_identify_num()));
            // When the province and city names match, the city is left out of the label: province
            // "P", city "P", district "D" shows "P-D".
            if (!TextUtils.isEmpty(user.getLawyer_firm_province()) && TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                tv_realNameC_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            } else {
                tv_realNameC_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_city())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            }
            // With no province the label is cleared and shows a hint instead, overriding the text
            // set above.
            if (TextUtils.isEmpty(user.getLawyer_firm_province())) {
                tv_realNameC_address.setText("");
                tv_realNameC_address.setHint("不限-不限-不限");
            }
            // Both strings keep the province#city#district order, even when the label above hides
            // a repeated city. A profile with no province leaves address empty, so upLoadPictrue()
            // asks for a region.
            address = TextUtils.isEmpty(user.getLawyer_firm_province()) ? "" : user.getLawyer_firm_province() + "#" + user.getLawyer_firm_city() + "#" + user.getLawyer_firm_district();
            // Codes are joined whether or not a province is set, so they follow the profile as
            // given.
            lawyer_code = user.getLawyer_firm_province_code() + "#"
                    + user.getLawyer_firm_city_code() + "#" + user.getLawyer_firm_district_code();
            //认证失败
            if (TextUtils.equals("3", user.getAuth())) {
                tv_realNameC_failed.setVisibility(View.VISIBLE);
                tv_realNameC_failed.setText(user.getFailure_reason());
            }
        }
    }
}
