/*
 * Collects a user's real-name verification details, fills them in from the stored profile, uploads
 * a required photo and then submits everything. On start, init() posts an empty request for the
 * user detail (action 1). onSuccess passes the parsed UserBean to getUserInfo, which fills the
 * form and the gender, address and code fields. Pressing next copies the inputs into fields and
 * runs upLoadPictrue, which checks them in order and uploads the bitmap. The upload callbacks post
 * to mHandler, whose success case calls sendData to post the attestation (action 0); a successful
 * action 0 saves the returned user and closes the screen.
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

import com.android.volley.VolleyError;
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
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PhotoPicker;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;
import com.forexpand.addresspicker.AddressPickListener;
import com.forexpand.addresspicker.AddressPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Attestation_Personal extends BaseActivity implements HttpCallback, RequestManager.RequestListener {
    private TextView tv_register_next;
    private ActionSheetDialog actionSheetDialog;
    private TextView tv_register_sex;
    private TextView tv_register_nation;
    private String[] nations;
    private TextView tv_titlebar_left;
    private TextView tv_titlebar_title;
    /**
     * Gender code "1" or "2", set either by the sex sheet or by getUserInfo; while it is empty,
     * upLoadPictrue refuses to submit.
     */
    private String gender;
    private String[] sexes;
    private AddressPicker addressPicker;
    private TextView tv_register_address;
    private EditText et_register_id;
    private TextView tv_register_failed;
    private String identify;
    private String nation;
    private String realName;
    /**
     * Photo from the last activity result; it stays null until a pick succeeds, and submission
     * needs it to be non-null.
     */
    private Bitmap bitmap;
    private EditText et_register_realName;
    private ImageView iv_register_realPhoto;
    private String lawyer_detail_address;
    private EditText et_register_detail;
    private EditText et_register_email;
    private String email;
    /**
     * Region names joined by '#'. Both this and lawyer_code start empty, so submission is blocked
     * until a pick or the loaded profile sets them.
     */
    private String lawyer_address = "";
    private String lawyer_code = "";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        // Resizes the layout when the keyboard opens and keeps the keyboard hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_attestation_personal);
        init();
    }

    private void init() {
        sexes = getResources().getStringArray(R.array.sex);
        nations = getResources().getStringArray(R.array.nation);
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);

        tv_register_next = (TextView) findViewById(R.id.tv_register_next);
        tv_register_nation = (TextView) findViewById(R.id.tv_register_nation);
        tv_register_sex = (TextView) findViewById(R.id.tv_register_sex);
        tv_register_address = (TextView) findViewById(R.id.tv_register_address);
        tv_register_failed = (TextView) findViewById(R.id.tv_register_failed);

        et_register_id = (EditText) findViewById(R.id.et_register_id);
        et_register_realName = (EditText) findViewById(R.id.et_register_realName);
        et_register_detail = (EditText) findViewById(R.id.et_register_detail);
        et_register_email = (EditText) findViewById(R.id.et_register_email);

        iv_register_realPhoto = (ImageView) findViewById(R.id.iv_register_realPhoto);

        tv_titlebar_left.setOnClickListener(this);
        iv_register_realPhoto.setOnClickListener(this);

        tv_titlebar_title.setText(R.string.title_realName);

        tv_register_sex.setOnClickListener(this);
        tv_register_nation.setOnClickListener(this);
        tv_register_next.setOnClickListener(this);
        tv_register_address.setOnClickListener(this);
        JSONObject json = new JSONObject();
        // Action id 1 marks this as the profile fetch, so onSuccess routes its result to
        // getUserInfo instead of the submit branch.
        postJson(ApiUrls.userDetailUrl, json, this, 1);

    }

    @Override
    public void onClick(View v) {
        // Ignores every click while an action sheet or the address picker is showing, so a second
        // dialog cannot be stacked on the first.
        if ((actionSheetDialog == null || !actionSheetDialog.isShowing()) && (addressPicker == null || !addressPicker.isShowing())) {
            switch (v.getId()) {
                case R.id.tv_register_sex:
                    actionSheetDialog = new ActionSheetDialog(this).builder();
                    actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).
                            setItems(sexes, new ActionSheetDialog.ItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    tv_register_sex.setText(sexes[which]);
                                    // Maps the sheet position to the server's gender code: the
                                    // first entry gives "1" and the second gives "2"; any other
                                    // position only changes the label.
                                    switch (which) {
                                        case 0:
                                            gender = "1";
                                            break;
                                        case 1:
                                            gender = "2";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                    break;
                case R.id.tv_register_nation:
                    actionSheetDialog = new ActionSheetDialog(this).builder();
                    actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).
                            setItems(nations, new ActionSheetDialog.ItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    tv_register_nation.setText(nations[which]);
                                }
                            }).show();
                    break;
                case R.id.tv_register_address:
                    addressPicker = AddressPicker.getInstance();
                    addressPicker.show(this, new AddressPickListener() {
                        @Override
                        public void onPick() {
                            // Joins the three region codes with '#'. For example, province "11",
                            // city "1101" and district "110101" give "11#1101#110101". The second
                            // '#' is added whenever anything precedes it, so an empty province
                            // still produces "#" before the district.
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

                            // Reads the address names from the label passed to the picker and
                            // swaps '-' for '#', so "A-B-C" becomes "A#B#C".
                            lawyer_address = tv_register_address.getText().toString().trim().replace("-", "#");
                        }
                    }, tv_register_address);
                    break;
                case R.id.iv_register_realPhoto:
                    // A fresh picker replaces the field, and onActivityResult reads its result
                    // from that same instance.
                    imgUtil = new PhotoPicker(this, 2);
                    imgUtil.show();
                    break;
                case R.id.tv_register_next:
                    // Only the typed fields and the nation label are read here; gender,
                    // lawyer_address and lawyer_code already hold values from the pickers or the
                    // loaded profile.
                    identify = et_register_id.getText().toString().trim();
                    nation = tv_register_nation.getText().toString().trim();
                    realName = et_register_realName.getText().toString().trim();
                    lawyer_detail_address = et_register_detail.getText().toString().trim();
                    email = et_register_email.getText().toString().trim();

                    upLoadPictrue();
                    break;
                case R.id.tv_titlebar_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Initialised with the activity, so onActivityResult always has a picker even if no photo
     * click has happened.
     */
    private PhotoPicker imgUtil = new PhotoPicker(this, 2);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes through the picker; when no bitmap comes back, the image
        // returns to the default drawable and bitmap is null again.
        bitmap = imgUtil.getResultBitmap(requestCode, resultCode, data);

        if (bitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            iv_register_realPhoto.setBackground(bd);
        } else {
            iv_register_realPhoto.setBackgroundResource(R.drawable.my_photo);
        }
    }

    @Override
    public void onRequest() {
        LoadingDialog.show(this, "");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        // The body is parsed as a UserBean for both action ids before branching; any status other
        // than "200" only shows the server message.
        if (rInfo.getStatus().equals("200")) {
            UserBean bean = CommonUtils.parseObject(object, UserBean.class);
            switch (actionId) {
                // Submit result: shows the message, stores the returned user and closes the
                // screen.
                case 0:
                    BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
                    UserManager.saveUser(bean);
                    onBackPressed();
                    break;
                case 1:
                    // Profile fetch result: fills the form.
                    getUserInfo(bean);
                    break;
            }

        } else {
            BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadSuccess(String[] strs) {
        // Hands the uploaded paths to mHandler, so sendData runs on the handler's thread whichever
        // thread the uploader calls back on.
        mHandler.obtainMessage(200, strs).sendToTarget();
    }

    @Override
    public void onUploadFailure(String[] strs) {
        mHandler.obtainMessage(400).sendToTarget();
    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure with its own toast. The
     * upload starts only once every check passes and a photo is set.
     */
    private void upLoadPictrue() {
        if (TextUtils.isEmpty(realName)) {
            BaseToast.showText(this, getResources().getString(R.string.msg_null_realName)).show();
        } else if (!Validator.isRealName(realName)) {
            BaseToast.showText(this, R.string.msg_error_realName).show();
        } else if (TextUtils.isEmpty(gender)) {
            BaseToast.showText(this, R.string.msg_null_sex).show();
        } else if (TextUtils.isEmpty(nation)) {
            BaseToast.showText(this, R.string.msg_null_nation).show();
        } else if (TextUtils.isEmpty(identify)) {
            BaseToast.showText(this, R.string.msg_null_id).show();
        } else if (!Validator.isValidIdCard(identify)) {
            BaseToast.showText(this, R.string.msg_error_identify).show();
        } else if (TextUtils.isEmpty(lawyer_address) || TextUtils.isEmpty(lawyer_code)) {
            // Clears the names as well, so a half-set address cannot be sent later.
            lawyer_address = "";
            BaseToast.showText(this, R.string.msg_null_city).show();
        } else if (lawyer_code.equals("0#0#0")) {
            BaseToast.showText(this, R.string.msg_null_city).show();
            lawyer_code = "";
        } else if (TextUtils.isEmpty(lawyer_detail_address)) {
            BaseToast.showText(this, R.string.msg_null_address).show();
        } else if (!Validator.isValidText(lawyer_detail_address)) {
            BaseToast.showText(this, R.string.msg_error_address).show();
        } else if (TextUtils.isEmpty(email)) {
            BaseToast.showText(this, R.string.msg_null_email).show();
        } else if (!Validator.isValidEmail(email)) {
            BaseToast.showText(this, R.string.msg_error_email).show();
        } else {
            if (bitmap != null) {
                // The loading dialog stays up across the upload and is dismissed by the failure
                // case in mHandler or by the submit response.
                LoadingDialog.show(this, getString(R.string.msg_info_commit));
                OssImageUploader ossUpload = new OssImageUploader(this, this);
                ossUpload.uploadBitmap(bitmap);
            } else {
                BaseToast.showText(this, R.string.msg_null_photo_register).show();
            }
        }
    }

    /**
     * Sends the form fields as they were last captured, with url (the first uploaded path) as the
     * identity photo address.
     */
    private void sendData(String url) {
        JSONObject json = new JSONObject();
        try {

            json.put("lawyer_address", lawyer_address);
            json.put("lawyer_code", lawyer_code);
            json.put("gender", gender);
            json.put("real_name", realName);
            json.put("lawyer_detail_address", lawyer_detail_address);
            json.put("nation", nation);
            json.put("identify_number", identify);
            json.put("identify_front_uri", url);
            json.put("email", email);


            // Action id 0 tells onSuccess this is the submit, which leads to saving the user and
            // finishing.
            postJson(ApiUrls.attestUrl, json, this, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 200: upload finished, 400: upload failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes follow onUploadSuccess (200, carrying the path array) and
            // onUploadFailure (400).
            switch (msg.what) {
                case 200:
                    String[] strs = (String[]) msg.obj;
                    // Only the first uploaded path is used, since a single bitmap was uploaded.
                    sendData(strs[0]);
                    break;
                case 400:
                    LoadingDialog.dismiss();
                    BaseToast.showText(Activity_Attestation_Personal.this, R.string.msg_error_upload_failed).show();
                    break;
                default:
                    break;
            }
        }

    };

    private void getUserInfo(UserBean user) {

        if (user != null) {
            et_register_realName.setText(CommonUtils.nullToEmpty(user.getName()));
            et_register_email.setText(CommonUtils.nullToEmpty(user.getEmail()));
            et_register_id.setText(CommonUtils.nullToEmpty(user.getId_number()));
            // When the province equals the city, the label shows two parts (province-district)
            // instead of three.
            if (!TextUtils.isEmpty(user.getLawyer_firm_province()) && TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                tv_register_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            } else {
                tv_register_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_city())
                        + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            }
            // With no stored province, the label is cleared and a placeholder hint is shown
            // instead of stray separators.
            if (TextUtils.isEmpty(user.getLawyer_firm_province())) {
                tv_register_address.setText("");
                tv_register_address.setHint("不限-不限-不限");
            }
            tv_register_nation.setText(CommonUtils.nullToEmpty(user.getNation()));
            // Gender and its label are set only for codes "1" and "2"; any other value leaves both
            // unchanged.
            if ("1".equals(user.getGender())) {
                tv_register_sex.setText("男");
                gender = "1";
            } else if ("2".equals(user.getGender())) {
                tv_register_sex.setText("女");
                gender = "2";
            }
            et_register_detail.setText(user.getLawyer_detail_address());
            // The address and code are rebuilt from all three stored parts, even when the label
            // shows two; with no stored province the address stays empty. Submitting without a new
            // pick sends these values.
            lawyer_address = TextUtils.isEmpty(user.getLawyer_firm_province()) ? "" : user.getLawyer_firm_province() + "#" + user.getLawyer_firm_city() + "#" + user.getLawyer_firm_district();
            lawyer_code = user.getLawyer_firm_province_code() + "#" + user.getLawyer_firm_city_code() + "#" + user.getLawyer_firm_district_code();
            // When auth is "3", the failure reason from the profile is made visible.
            if (TextUtils.equals("3", user.getAuth())) {
                tv_register_failed.setVisibility(View.VISIBLE);
                tv_register_failed.setText(user.getFailure_reason());
            }

        }
    }

}
