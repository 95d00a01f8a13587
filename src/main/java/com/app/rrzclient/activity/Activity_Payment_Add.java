/*
 * Form for declaring a repayment received against the debt named by the debt_id extra. Tapping the
 * date field opens a date picker seeded with today's date as yyyy-MM-dd. The submit button reads
 * all four fields and checks amount and names in a fixed order, stopping at the first failure with
 * a toast. It then posts the values to the declare-payment endpoint. The reply message is shown
 * either way, and the screen closes only when the status is "200".
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;
import com.forexpand.datepicker.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Payment_Add extends BaseActivity implements RequestManager.RequestListener {
    public int[] ids = {R.id.tv_titlebar_left, R.id.tv_receive_date, R.id.btn_payment};

    private EditText et_receive_amount
            , et_pay_name
            ,et_receive_name;
    private TextView tv_receive_date;

    /**
     * Values read from the form on submit; they are overwritten on every tap of the submit button.
     */
    private String receive_amount
            , receive_date
            , pay_name
            ,receive_name
            ,debt_id;

    /**
     * Created on the first tap of the date field and reused afterwards, so its state persists
     * while the screen is open.
     */
    private DatePickerPopup datePicker;


    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_payment);
        init();
    }

    //初始化
    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("申报回款");
        // Sent unchanged as debt_id in the request body.
        debt_id=getIntent().getStringExtra("debt_id");

        et_receive_amount = (EditText) findView(R.id.et_receive_amount);
        et_pay_name = (EditText) findView(R.id.et_pay_name);
        et_receive_name = (EditText) findView(R.id.et_receive_name);
        tv_receive_date = (TextView) findView(R.id.tv_receive_date);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            case R.id.tv_receive_date:
                if(datePicker==null){
                    datePicker=new DatePickerPopup(this);
                }
                // The picker is tied to tv_receive_date and starts at today's date, for example
                // 2024-05-09 style text in yyyy-MM-dd.
                datePicker.show(tv_receive_date,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                break;
            case R.id.btn_payment:
                // The date is taken as the view's text and is not checked, unlike the amount and
                // the two names.
                receive_date=tv_receive_date.getText().toString();
                receive_amount=et_receive_amount.getText().toString().trim();
                pay_name=et_pay_name.getText().toString().trim();
                receive_name=et_receive_name.getText().toString().trim();

                // Checks run in order amount, payer name, receiver name; each break leaves the
                // switch, so only the first failing field is reported and no request is sent.
                if (CommonUtils.isBlank(receive_amount)) {
                    BaseToast.showText(this, getString(R.string.msg_null_returned_money)).show();
                    break;
                }
                // A non-blank amount must also pass isValidBondAmount before the names are looked
                // at.
                if (!Validator.isValidBondAmount(receive_amount)) {
                    BaseToast.showText(this, getString(R.string.msg_error_tuoguan_regex)).show();
                    break;
                }
                if (CommonUtils.isBlank(pay_name)) {
                    BaseToast.showText(this, getString(R.string.msg_null_pay_name)).show();
                    break;
                }
                if (!Validator.isValidName(pay_name)) {
                    BaseToast.showText(this, getString(R.string.msg_error_pay_name)).show();
                    break;
                }
                if (CommonUtils.isBlank(receive_name)) {
                    BaseToast.showText(this, getString(R.string.msg_null_receive_name)).show();
                    break;
                }
                if (!Validator.isValidName(receive_name)) {
                    BaseToast.showText(this, getString(R.string.msg_error_receive_name)).show();
                    break;
                }
                // The loading dialog is shown here because onRequest below is empty; onSuccess and
                // onError both dismiss it.
                LoadingDialog.show(this,getString(R.string.msg_info_commit));
                JSONObject json=new JSONObject();
                try {
                    json.put("debt_id",debt_id);
                    json.put("receive_date",receive_date);
                    json.put("receive_amount",receive_amount);
                    json.put("receive_name",receive_name);
                    json.put("pay_name",pay_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This activity is the listener, so the reply arrives in onSuccess or onError.
                postJson(ApiUrls.addDeclarePaymentUrl,json,this,0);
                break;
            default :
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
        // On any status other than "200" the form stays open with its values, so the user can
        // correct and resubmit.
        if(rInfo.getStatus().equals("200"))
            finish();//结束当前页面，返回上一页

    }

    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        // A network failure leaves the form open with its values.
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }
}
