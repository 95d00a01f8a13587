/*
 * Shows the signed-in user's real-name verification details in read-only labels, laid out in one
 * of three ways chosen by the "from" extra: 0 for a company, 1 for an individual, 2 for a lawyer.
 * init binds the views and posts an empty JSON body to the user detail URL, passing this activity
 * as the listener. onRequest shows a loading dialog, and onSuccess or onError dismisses it.
 * onSuccess parses the result into a UserBean, and getUserInfo fills the labels, or writes only
 * the captions when no bean is available.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

/**
 * The activity sends only the one detail request, so the url and type arguments of the callbacks
 * are never consulted.
 */
public class Activity_Attestation extends BaseActivity implements RequestManager.RequestListener {

    private TextView tv_attestation_name;
    //男1
    private TextView tv_attestation_gender;
    private TextView tv_attestation_nation;
    private TextView tv_attestation_idcard;
    private TextView tv_attestation_lawyer_firm;
    private TextView tv_attestation_lawyer_area;
    private TextView tv_attestation_lawyer_num;
    private TextView tv_attestation_email;
    private TextView tv_attestation_lawyer_firm_boss;
    private LinearLayout ll_attestation_lawyer;

    /**
     * Title-bar view ids; the only entry is the back button.
     */
    public int[] ids = {
            R.id.tv_titlebar_left,};
    //0.企业；1.个人；2.律师
    private int from = 0;


    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager,
                         Bundle savedInstanceState) {
        setContentView(R.layout.activity_meinfo_attestation);
        init();
    }

    private void init() {
        // The intent must carry an extras bundle, or getExtras() returns null here. A missing
        // "from" key reads as 0, which selects the company layout.
        from = getIntent().getExtras().getInt("from");
        ((TextView) findView(R.id.tv_titlebar_title)).setText("实名认证");
        tv_attestation_name = (TextView) findView(R.id.tv_attestation_name);
        tv_attestation_gender = (TextView) findView(R.id.tv_attestation_gender);
        tv_attestation_nation = (TextView) findView(R.id.tv_attestation_nation);
        tv_attestation_idcard = (TextView) findView(R.id.tv_attestation_idcard);
        tv_attestation_lawyer_firm = (TextView) findView(R.id.tv_attestation_lawyer_firm);
        tv_attestation_lawyer_num = (TextView) findView(R.id.tv_attestation_lawyer_num);
        tv_attestation_lawyer_firm_boss = (TextView) findView(R.id.tv_attestation_lawyer_firm_boss);
        tv_attestation_email = (TextView) findView(R.id.tv_attestation_email);
        tv_attestation_lawyer_area = (TextView) findView(R.id.tv_attestation_lawyer_area);
        ll_attestation_lawyer = (LinearLayout) findView(R.id.ll_attestation_lawyer);

        // An empty body: the request sends no parameters at all.
        JSONObject jsonObject = new JSONObject();

        postJson(ApiUrls.userDetailUrl, jsonObject, this, 0);


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_titlebar_left:
                // The base class back handling runs only after super.onClick has already seen the
                // same view.
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onRequest() {
        LoadingDialog.show(Activity_Attestation.this, "");
    }

    @Override
    public void onSuccess(Object result, ResponseInfo responseInfo, String url, int type) {
        LoadingDialog.dismiss();
        // getUserInfo has a separate branch for a null bean, so a result that parses to nothing
        // still leaves the screen with captions.
        UserBean user = CommonUtils.parseObject(result, UserBean.class);
        getUserInfo(user);
    }

    @Override
    public void onError(VolleyError error, String msg, int type) {
        LoadingDialog.dismiss();
        // The toast text is derived from the Volley error through ErrorMessages; the msg argument
        // is not used.
        BaseToast.showText(Activity_Attestation.this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

    private void getUserInfo(UserBean user) {
        if (user != null) {
            // The company layout reuses the person-oriented rows under other captions. The gender
            // row shows the organization code, the nation row the legal person's name, and the ID
            // row that person's ID number. The lawyer-only block is hidden.
            if (from == 0) {
                ll_attestation_lawyer.setVisibility(View.GONE);
                tv_attestation_name.setText("公司名称:　" + CommonUtils.nullToEmpty(user.getName()));
                tv_attestation_gender.setText("组织机构代码:　" + CommonUtils.nullToEmpty(user.getCorporation_organization_num()));
                tv_attestation_nation.setText("法人姓名:　" + CommonUtils.nullToEmpty(user.getCorporation_real_name()));
                tv_attestation_idcard.setText("身份证号:　" + CommonUtils.nullToEmpty(user.getCorporation_identify_num()));
                if (TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                } else {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_province()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                }

            } else if (from == 1) {
                ll_attestation_lawyer.setVisibility(View.GONE);
                tv_attestation_name.setText("姓　　名:　" + CommonUtils.nullToEmpty(user.getName()));
                // Only the string "1" shows 男; any other value, null included, shows 女.
                if ("1".equals(user.getGender())) {
                    tv_attestation_gender.setText("性　　别:　" + "男");
                } else tv_attestation_gender.setText("性　　别:　" + "女");
                tv_attestation_nation.setText("民　　族:　" + CommonUtils.nullToEmpty(user.getNation()));
                tv_attestation_idcard.setText("身份证号:　" + CommonUtils.nullToEmpty(user.getId_number()));
                if (TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                } else {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_province()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                }
            } else if (from == 2) {
                // The lawyer layout leaves the lawyer block visible and fills in the extra firm,
                // practice-number and firm-leader rows as well as the shared ones.
                tv_attestation_name.setText("姓　　名:　" + CommonUtils.nullToEmpty(user.getName()));
                if ("1".equals(user.getGender())) {
                    tv_attestation_gender.setText("性　　别:　" + "男");
                } else tv_attestation_gender.setText("性　　别:　" + "女");
                tv_attestation_nation.setText("民　　族:　" + CommonUtils.nullToEmpty(user.getNation()));
                tv_attestation_idcard.setText("身份证号:　" + CommonUtils.nullToEmpty(user.getId_number()));
                tv_attestation_lawyer_firm.setText("所在律所:　" + CommonUtils.nullToEmpty(user.getLawyer_firm()));
                if (TextUtils.equals(user.getLawyer_firm_province(), user.getLawyer_firm_city())) {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                } else {
                    tv_attestation_lawyer_area.setText("地　　址:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_province()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_city()) + " " + CommonUtils.nullToEmpty(user.getLawyer_firm_district()) + " " + CommonUtils.nullToEmpty(user.getLawyer_detail_address()));
                }
                tv_attestation_lawyer_num.setText("执业证号:　" + CommonUtils.nullToEmpty(user.getLawyer_num()));
                tv_attestation_email.setText("邮　　箱：" + CommonUtils.nullToEmpty(user.getEmail()));
                tv_attestation_lawyer_firm_boss.setText("律所负责人:　" + CommonUtils.nullToEmpty(user.getLawyer_firm_leader()));
            }
            // This runs after every layout branch, so the email row always ends with this caption
            // and the user's email. For lawyers it replaces the text set a few lines above.
            tv_attestation_email.setText("邮　　箱:　" + CommonUtils.nullToEmpty(user.getEmail()));

        } else {
            // With no user data, each row gets only its caption, so the screen still shows which
            // field is which. The rows chosen follow the same per-layout split as above.
            if (from == 0) {
                tv_attestation_name.setText("公司名称:　");
                tv_attestation_gender.setText("组织机构代码:　");
                tv_attestation_nation.setText("法人姓名:　");
                tv_attestation_idcard.setText("身份证号:　");
                tv_attestation_lawyer_area.setText("地　　址:　");
                tv_attestation_email.setText("邮　　箱：");
            } else if (from == 1) {
                tv_attestation_name.setText("姓　　名:");
                tv_attestation_gender.setText("性　　别:");
                tv_attestation_nation.setText("民　　族:　");
                tv_attestation_idcard.setText("身份证号:　");
                tv_attestation_lawyer_area.setText("地　　址:　");
                tv_attestation_email.setText("邮　　箱：");
            } else if (from == 2) {
                tv_attestation_name.setText("姓　　名:");
                //性别男 1
                tv_attestation_gender.setText("性　　别:");
                tv_attestation_nation.setText("民　　族:　");
                tv_attestation_idcard.setText("身份证号:　");
                tv_attestation_lawyer_firm.setText("所在律所:　");
                tv_attestation_lawyer_area.setText("地　　址:　");
                tv_attestation_lawyer_num.setText("执业证号:　");
                tv_attestation_email.setText("邮　　箱：");
                tv_attestation_lawyer_firm_boss.setText("律所负责人:　");
            }
        }
    }
}
