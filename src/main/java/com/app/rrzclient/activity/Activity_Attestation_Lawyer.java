/*
 * Collects a lawyer's identity and firm details, checks them, uploads a portrait photo and submits
 * everything as a verification request. On creation it posts an empty request to the user-detail
 * endpoint with action id 1, and the reply pre-fills the form and restores gender, region names
 * and region codes. Pickers for gender, nation, region and photo fill fields as the user taps, and
 * the submit button copies the text inputs into fields and runs a check chain. Only when every
 * check passes and a bitmap exists does the photo go to the uploader. Its callbacks pass through
 * mHandler, which sends the returned image address with the form as action id 0, and a successful
 * reply saves the user and leaves the screen.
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

/**
 * 律师实名认证界面
 */
public class Activity_Attestation_Lawyer extends BaseActivity implements HttpCallback, RequestManager.RequestListener {
    /**
     * Made visible only by getUserInfo, when the profile's auth value is "3"; it then holds the
     * server's failure reason.
     */
    private TextView tv_register_failed;
    private TextView tv_titlebar_left;
    private TextView tv_titlebar_title;
    private TextView tv_register_next;
    private TextView tv_register_sex;
    private TextView tv_register_nation;
    private ImageView iv_register_realPhoto;
    /**
     * Created at field init so onActivityResult always has an instance to read from; each photo
     * tap replaces it with a fresh picker, and results are read from whichever instance is
     * current.
     */
    private PhotoPicker imgUtil = new PhotoPicker(this, 2);
    /**
     * Null until a photo result yields a bitmap; any later result that yields none sets it back to
     * null, and submit will not upload while it is null.
     */
    private Bitmap bitmap;

    /*******输入框部分*********/
    private EditText et_register_id;
    private EditText et_register_realName;
    private EditText et_register_company;
    private EditText et_register_number;
    private EditText et_register_detial;
    private EditText et_register_email;
    private EditText et_register_leader;

    /**
     * Holds the most recent sheet so onClick can ignore taps while it is still showing.
     */
    private ActionSheetDialog actionSheetDialog;
    /**
     * The order of this array must match the gender switch in onClick: position 0 maps to code
     * "1", position 1 to code "2".
     */
    private String[] sexes;
    private String[] nations;

    private String identify;
    private String number;
    private String realName;
    private String commpany;
    // 律师事务所负责人
    private String lawyer_firm_leader;
    // 律师事务所所在地区代码（省#市#区）
    private String lawyer_code;
    // 律师事务所详细地址
    private String lawyer_detail_address;
    private String email;
    /**
     * Server gender code, "1" or "2". Unlike the other inputs it is not read from the screen on
     * submit; only the gender sheet or the profile prefill sets it.
     */
    private String gender;
    /**
     * Read from the nation label on submit, so it holds either the sheet's choice or the prefilled
     * value.
     */
    private String nation;

    private AddressPicker addressPicker;
    private TextView tv_register_address;
    /**
     * Region names joined with '#'. It starts empty so the region check fails until the picker or
     * the profile fills it; every assignment in this class keeps it non-null, which the equals()
     * check in upLoadPictrue depends on.
     */
    private String lawyer_address = "";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the layout when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_attestation_lawyer);
        init();

    }

    private void init() {
        // Loaded before any listener is set, since the gender and nation sheets index into these
        // arrays.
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
        et_register_company = (EditText) findViewById(R.id.et_register_company);
        et_register_number = (EditText) findViewById(R.id.et_register_number);
        et_register_detial = (EditText) findViewById(R.id.et_register_detial);
        et_register_email = (EditText) findViewById(R.id.et_register_email);
        et_register_leader = (EditText) findViewById(R.id.et_register_leader);
        iv_register_realPhoto = (ImageView) findViewById(R.id.iv_register_realPhoto);
        tv_titlebar_left.setOnClickListener(this);
        iv_register_realPhoto.setOnClickListener(this);
        tv_titlebar_title.setText("实名认证");
        tv_register_sex.setOnClickListener(this);
        tv_register_nation.setOnClickListener(this);
        tv_register_next.setOnClickListener(this);
        tv_register_address.setOnClickListener(this);
        // An empty body asks for the current user's details; action id 1 routes the reply to
        // getUserInfo through onSuccess.
        JSONObject json = new JSONObject();
        postJson(ApiUrls.userDetailUrl, json, this, 1);
    }

    @Override
    public void onClick(View v) {
        // Ignore every tap while a sheet or the region picker is open, so a second dialog cannot
        // stack on the first and submit cannot run underneath one.
        if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
            return;
        }
        if (addressPicker != null && addressPicker.isShowing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_register_sex:
                actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).setItems(sexes, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Position 0 stores code "1" and position 1 code "2"; any other position
                        // leaves the earlier choice in place.
                        switch (which) {
                            case 0:
                                tv_register_sex.setText("男");
                                gender = "1";
                                break;
                            case 1:
                                tv_register_sex.setText("女");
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
                actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).setItems(nations, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Only the label changes here; the nation field is read back from this
                        // text when the user submits.
                        tv_register_nation.setText(nations[which]);
                    }
                }).show();
                break;
            case R.id.tv_register_address:
                addressPicker = AddressPicker.getInstance();
                addressPicker.show(this, new AddressPickListener() {
                    @Override
                    public void onPick() {
                        if (addressPicker != null) {
                            // Joins the province, city and district codes with '#', adding a '#'
                            // only when the buffer is already non-empty. Example: "11", "01", "03"
                            // gives "11#01#03"; "", "01", "03" gives "01#03", since the empty
                            // province code gets no separator. All three "0" gives "0#0#0", which
                            // submit rejects.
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
                            // Region names are read back from the label handed to the picker, with
                            // '-' turned into '#' so they line up with the code string; "A-B-C"
                            // becomes "A#B#C".
                            lawyer_address = tv_register_address.getText().toString().trim().replace("-", "#");
                        } else {
                            // An empty code makes the submit check ask for a region again.
                            lawyer_code = "";
                        }
                    }
                }, tv_register_address);
                break;
            case R.id.iv_register_realPhoto:
                imgUtil = new PhotoPicker(this, 2);
                imgUtil.show();
                break;
            case R.id.tv_register_next:
                // Snapshots every text input into fields; the checks and the later upload callback
                // both use these values, which change only on the next submit tap.
                identify = et_register_id.getText().toString().trim();
                number = et_register_number.getText().toString().trim();
                nation = tv_register_nation.getText().toString().trim();
                realName = et_register_realName.getText().toString().trim();
                commpany = et_register_company.getText().toString().trim();
                lawyer_detail_address = et_register_detial.getText().toString().trim();
                email = et_register_email.getText().toString().trim();
                lawyer_firm_leader = et_register_leader.getText().toString().trim();
                upLoadPictrue();
                break;
            case R.id.tv_titlebar_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes through the current picker; when it yields no bitmap the preview falls
        // back to the default drawable and the stored photo is cleared, so submit asks for one
        // again.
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
        // The body is parsed as a UserBean for both actions before the switch; any status other
        // than "200" only shows the server's message.
        if (rInfo.getStatus().equals("200")) {
            UserBean bean = CommonUtils.parseObject(object, UserBean.class);
            switch (actionId) {
                // Action 0 is the verification submit: show the message, store the returned
                // profile locally and leave the screen.
                case 0:
                    BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
                    //保存用户资料
                    UserManager.saveUser(bean);
                    onBackPressed();
                    break;
                case 1:
                    // Action 1 is the detail fetch from init, used to pre-fill the form.
                    getUserInfo(bean);
                    break;
                default:
                    break;
            }
        } else {
            BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        // Dismisses the loading dialog so a failed request does not leave the screen blocked, then
        // shows a readable error.
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

    /**
     * 若检验通过上传图片获取返回的图片地址，并提交认证
     */
    private void upLoadPictrue() {
        // Checks run in a fixed order and stop at the first failure, which shows one toast.
        // Example: with name, gender, nation, ID, lawyer number, firm and leader all valid but no
        // region picked, lawyer_address is "", so the region message appears before the detail
        // address or email is looked at.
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
        } else if (TextUtils.isEmpty(number)) {
            BaseToast.showText(this, R.string.msg_null_number).show();
        } else if (!Validator.isLawyerNumber(number)) {
            BaseToast.showText(this, R.string.msg_error_number).show();
        } else if (TextUtils.isEmpty(commpany)) {
            BaseToast.showText(this, R.string.msg_null_lawyer_company).show();
        } else if (!Validator.isValidName(commpany)) {
            BaseToast.showText(this, R.string.msg_error_LawyerName).show();
        } else if (TextUtils.isEmpty(lawyer_firm_leader)) {
            BaseToast.showText(this, R.string.msg_null_leader).show();
        } else if (!Validator.isValidName(lawyer_firm_leader)) {
            BaseToast.showText(this, R.string.msg_error_leader).show();
        } else if (lawyer_address.equals("")) {
            BaseToast.showText(this, R.string.msg_null_city).show();
            lawyer_address = "";
        } else if (TextUtils.isEmpty(lawyer_code)) {
            BaseToast.showText(this, R.string.msg_null_city).show();
            lawyer_code = "";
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
        } else if (bitmap != null) {
            // The loading dialog stays up across both upload and submit; onSuccess, onError or the
            // handler's failure case dismisses it.
            LoadingDialog.show(this, getString(R.string.msg_info_commit));
            OssImageUploader ossUpload = new OssImageUploader(this, this);
            ossUpload.uploadBitmap(bitmap);
        } else {
            BaseToast.showText(this, R.string.msg_null_photo_register).show();
        }
    }

    /**
     * Built on the thread that creates the activity, so the upload callbacks only post messages
     * and the UI work and the submit request run here. Message 200 carries the uploaded image
     * addresses, and the first one is sent as the photo URL; message 400 ends the upload with an
     * error toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    String[] strs = (String[]) msg.obj;
                    sendData(strs[0]);
                    break;
                case 400:
                    LoadingDialog.dismiss();
                    BaseToast.showText(Activity_Attestation_Lawyer.this, R.string.msg_error_upload_failed).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the checked snapshot plus the image address as action 0, so onSuccess handles the
     * reply as a submit. lawyer_address and lawyer_code both use '#' separators in the same
     * province, city, district order.
     */
    private void sendData(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("lawyer_detail_address", lawyer_detail_address);
            json.put("lawyer_address", lawyer_address);
            json.put("lawyer_code", lawyer_code);
            json.put("gender", gender);
            json.put("real_name", realName);
            json.put("lawyer_firm", commpany);
            json.put("nation", nation);
            json.put("lawyer_number", number);
            json.put("lawyer_firm_leader", lawyer_firm_leader);
            json.put("identify_number", identify);
            json.put("email", email);
            json.put("identify_front_uri", url);
            postJson(ApiUrls.attestUrl, json, this, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadSuccess(String[] strs) {
        // Only posts to the handler, which then sends the form with the first address in the
        // array.
        mHandler.obtainMessage(200, strs).sendToTarget();
    }

    @Override
    public void onUploadFailure(String[] strs) {
        // The array is not used; any upload failure ends in the same toast.
        mHandler.obtainMessage(400).sendToTarget();
    }

    /**
     * 自动获取用户认证信息并填充
     */
    private void getUserInfo(UserBean user) {
        if (user != null) {
            // nullToEmpty keeps missing profile values as blank fields.
            et_register_realName.setText(CommonUtils.nullToEmpty(user.getName()));
            et_register_company.setText(CommonUtils.nullToEmpty(user.getLawyer_firm()));
            et_register_number.setText(CommonUtils.nullToEmpty(user.getLawyer_num()));
            et_register_detial.setText(CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
            et_register_email.setText(CommonUtils.nullToEmpty(user.getEmail()));
            et_register_id.setText(CommonUtils.nullToEmpty(user.getId_number()));
            et_register_leader.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_leader()));
            // When province and city are the same non-empty name the label shows two parts, so
            // province "X", city "X", district "Y" gives "X-Y"; otherwise all three names are
            // joined by '-'.
            if (!TextUtils.isEmpty(user.getLawyer_firm_province()) && TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                tv_register_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province()) + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            } else {
                tv_register_address.setText(CommonUtils.nullToEmpty(user.getLawyer_firm_province()) + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + "-" + CommonUtils.nullToEmpty(user.getLawyer_firm_district()));
            }
            // With no province the label is cleared and the placeholder hint is shown, overriding
            // the text set just above.
            if (TextUtils.isEmpty(user.getLawyer_firm_province())) {
                tv_register_address.setText("");
                tv_register_address.setHint("不限-不限-不限");
            }
            tv_register_nation.setText(CommonUtils.nullToEmpty(user.getNation()));
            // Any other gender value leaves the earlier choice in place, so a fresh form still
            // asks for a gender on submit.
            if ("1".equals(user.getGender())) {
                tv_register_sex.setText("男");
                gender = "1";
            } else if ("2".equals(user.getGender())) {
                tv_register_sex.setText("女");
                gender = "2";
            }
            // Restoring both strings from the profile lets a resubmit pass the region checks
            // without reopening the picker. Address names and codes stay in the same '#' order. A
            // profile with no province leaves the address empty, so the region check asks for a pick.
            lawyer_address = TextUtils.isEmpty(user.getLawyer_firm_province()) ? "" : user.getLawyer_firm_province() + "#" + user.getLawyer_firm_city() + "#" + user.getLawyer_firm_district();
            // Unlike the names, the codes are always joined, even when the profile has no
            // province; in that case the empty lawyer_address still stops submit at the region
            // check.
            lawyer_code = user.getLawyer_firm_province_code() + "#" + user.getLawyer_firm_city_code() + "#" + user.getLawyer_firm_district_code();
            // Auth "3" reveals the failure banner with the reason the server gave.
            if (TextUtils.equals("3", user.getAuth())) {
                tv_register_failed.setVisibility(View.VISIBLE);
                tv_register_failed.setText(user.getFailure_reason());
            }
        }
    }
}
