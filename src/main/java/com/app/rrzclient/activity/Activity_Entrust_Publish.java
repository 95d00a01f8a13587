/*
 * Lets a user compose and publish a debt-entrust case: up to three debtors from a separate debtor
 * screen, amounts, judgment date and court, category, lawyer, commission ratio, bond, fulfilment
 * term and up to nine photos. The draft goes to CacheUtils when the user backs out and is restored
 * on creation, while text watchers keep the commission and bond-ratio figures current. Submitting
 * validates in nullJudge, may ask for a payment password, uploads photos not yet uploaded through
 * OssImageUploader, maps the returned remote paths onto tempBitmap and posts everything as JSON in
 * sendData. A "200" reply clears form and draft and finishes with result 1.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.CaseBean;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.callback.HttpCallback;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.OssImageUploader;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.pay.activity.Activity_Paypwd;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.BitmapUtils;
import com.app.rrzclient.utils.CacheUtils;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.ImageUtil;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;
import com.app.rrzclient.view.MyGridView;
import com.forexpand.datepicker.DatePickerPopup;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 方案发表
 *
 */
public class Activity_Entrust_Publish extends BaseActivity implements HttpCallback, RequestManager.RequestListener {
    public static String account;
    // 发表方案
    // 标题栏
    private TextView tv_titleBar_left, tv_titlebar_right;
    private TextView tv_titleBar_title;
    // 债务公司1
    private TextView tv_debt_debtName, tv_debt_debtId, tv_debt_debtPhone;
    private TextView tv_debt_debtLegal, tv_debt_debtLegalId;
    private TextView tv_debt_address_11, tv_debt_address_12,
            tv_debt_address_13;
    // 债务公司2
    private TextView tv_debt_debtName_2, tv_debt_debtId_2, tv_debt_debtPhone_2;
    private TextView tv_debt_debtLegal_2, tv_debt_debtLegalId_2;
    private TextView tv_debt_address_21, tv_debt_address_22,
            tv_debt_address_23;
    // 债务公司3
    private TextView tv_debt_debtName_3, tv_debt_debtId_3, tv_debt_debtPhone_3;
    private TextView tv_debt_debtLegal_3, tv_debt_debtLegalId_3;
    private TextView tv_debt_address_31, tv_debt_address_32,
            tv_debt_address_33;
    /**
     * Checking the agreement box enables the submit button and unchecking disables it; nullJudge
     * checks the box again before any upload starts.
     */
    private CheckBox cb_entrust_agree;
    /**
     * Three fixed debtor panels; panel n shows the debtor at list index n-1, and their visibility
     * is set by addDebtor and deleteDebtor from the size of debtorBeans.
     */
    private LinearLayout ll_debtor_1, ll_debtor_2, ll_debtor_3;

    // 删除债务人
    private TextView tv_debt_delete_1, tv_debt_delete_2, tv_debt_delete_3;
    // 添加债务人
    private TextView tv_entrust_add;

    // 债权种类
    private TextView tv_entrust_category;

    // 条款
    private TextView tv_entrust_agree;

    // 创建时间
    private TextView tv_entrust_creatTime;
    // 委托律师
    private TextView tv_entrust_lawyer;
    // 委托费率
    private TextView tv_entrust_reward, tv_entrust_bond;

    // 兑现期限
    private TextView tv_entrust_cashDate;

    // 发布
    private TextView tv_entrust_submit;
    // 债权种类（其他）
    private EditText et_entrust_otherCat;
    // 债权总额，本金
    private EditText et_entrust_debtTotal, et_entrust_principal;
    // 孳息
    private EditText et_entrust_derivative;
    // 管辖法院
    private EditText et_entrust_court, et_entrust_courtCode;
    // 具体内容
    private EditText et_entrust_detail;
    // 委托酬金，协助保全金
    private EditText et_entrust_reward, et_entrust_bond;
    // 图片
    private MyGridView gv_select;

    /**
     * Shows tempBitmap as a photo grid plus one trailing add cell while fewer than nine photos are
     * held.
     */
    private GridAdapter adapter;// 自定义的适配器
    // 支付密码
    private String payPwd = "";

    // 图片数据
    private ArrayList<ImageItem> tempBitmap = new ArrayList<ImageItem>();
    /**
     * Request codes told apart in onActivityResult, so each must be distinct; ADD_DEBTOR is 0x101,
     * which is 257 and so differs from SELECT_PHOTO at 256 by one. TAKE_PICTURE launches the
     * system camera, SELECT_PHOTO and GALLERY open the picker and gallery screens with tempBitmap,
     * and APPOINT_LAWYER opens the lawyer search.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_PHOTO = 256;
    private static final int ADD_DEBTOR = 0x101;
    private static final int APPOINT_LAWYER = 16;
    private static final int GALLERY = 17;
    // 选择时间
    private DatePickerPopup datePicker;

    /**
     * Loaded from resources in init; a pick in the cash-date sheet maps its index in days to
     * fulfil_term_number, and a pick in the category sheet maps its index in categorys to
     * debt_category_code, so reordering either array changes the codes sent.
     */
    private String[] days, categorys;

    // 具体内容
    private String claim;
    // 判决文号，管辖法院
    private String judgment_court;
    /**
     * These form values are copied from the views by nullJudge just before submission and read by
     * sendData, so they hold the values of the last validation until nullJudge runs again.
     */
    private String judgment_number;
    private String debt_price;
    private String debt_principal;

    // 债权类别，（其他）
    private String debt_category;
    /**
     * Numeric code posted as debt_category; set by the category sheet, restored from the draft and
     * emptied by clear.
     */
    private String debt_category_code;
    private String debt_category_extra;

    // 判决日期
    private String debt_time;
    // 委托酬金
    private String debt_commission_ratio;
    // 协助保全金
    private String debt_bond_ratio;

    // 兑现期限,兑现期限计算
    private String fulfil_term, fulfil_term_number;
    // 托管金额
    private BigDecimal f_custody;

    // 委托酬金
    private String debt_commission;
    /**
     * Starts at "0"; nullJudge resets it to "0" when the bond field is empty, and the bond watcher
     * overwrites it on every edit of that field.
     */
    private String debt_bond = "0";

    private String debt_derivative;

    // 约定律师
    private String appoint_lawyer;
    /**
     * Identifier returned by the lawyer search screen; this is what sendData posts as
     * appoint_lawyer, while appoint_lawyer only holds the displayed name.
     */
    private String appoint_lawyer_code;

    // 约定时间
    private String appoint_time;

    /**
     * Latest commission amount, total times ratio divided by 100; the bond watcher also replaces
     * it with the parsed reward label.
     */
    private BigDecimal money;

    /**
     * Debtors in the order they were added; the add button hides once three are held, and each
     * debtor's index decides both its panel and its JSON key suffix.
     */
    private List<DebtorBean> debtorBeans = new ArrayList<DebtorBean>();

    /**
     * Uses the BaseActivity variant of onCreate that also receives preferences and a fragment
     * manager; the keyboard starts hidden and the window resizes when it appears.
     */
    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fragmentManager, Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_entrust_publish);

        // init must follow setContentView because the view lookups need the inflated layout.
        init();
    }

    /**
     * Binds views, wires listeners and restores the draft first, then loads the two string arrays
     * used by the cash-date and category sheets; those arrays are read only when a sheet opens, so
     * loading them afterwards is enough.
     */
    protected void init() {
        findViewById();
        days = getResources().getStringArray(R.array.days);
        categorys = getResources().getStringArray(R.array.debt_category);
    }

    /**
     * Looks up every view, then sets up the photo grid, listeners and draft; putData2View comes
     * last because it writes into these views and refreshes the adapter created just above.
     */
    protected void findViewById() {
        cb_entrust_agree = (CheckBox) findViewById(R.id.cb_entrust_agree);
        ll_debtor_1 = (LinearLayout) findViewById(R.id.ll_debtor_1);
        ll_debtor_2 = (LinearLayout) findViewById(R.id.ll_debtor_2);
        ll_debtor_3 = (LinearLayout) findViewById(R.id.ll_debtor_3);
        tv_entrust_agree = (TextView) findViewById(R.id.tv_entrust_agree);
        tv_titleBar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_titleBar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_right = (TextView) findViewById(R.id.tv_titlebar_right);
        tv_debt_debtName = (TextView) findViewById(R.id.tv_debt_debtName);
        tv_debt_debtId = (TextView) findViewById(R.id.tv_debt_debtId);
        tv_debt_debtLegal = (TextView) findViewById(R.id.tv_debt_debtLegal);
        tv_debt_debtLegalId = (TextView) findViewById(R.id.tv_debt_debtLegalId);
        tv_debt_address_11 = (TextView) findViewById(R.id.tv_debt_address_11);
        tv_debt_address_12 = (TextView) findViewById(R.id.tv_debt_address_12);
        tv_debt_address_13 = (TextView) findViewById(R.id.tv_debt_address_13);
        tv_debt_debtPhone = (TextView) findViewById(R.id.tv_debt_debtPhone);
        // 债务公司2
        tv_debt_debtName_2 = (TextView) findViewById(R.id.tv_debt_debtName_2);
        tv_debt_debtId_2 = (TextView) findViewById(R.id.tv_debt_debtId_2);
        tv_debt_debtLegal_2 = (TextView) findViewById(R.id.tv_debt_debtLegal_2);
        tv_debt_debtLegalId_2 = (TextView) findViewById(R.id.tv_debt_debtLegalId_2);
        tv_debt_address_21 = (TextView) findViewById(R.id.tv_debt_address_21);
        tv_debt_address_22 = (TextView) findViewById(R.id.tv_debt_address_22);
        tv_debt_address_23 = (TextView) findViewById(R.id.tv_debt_address_23);
        tv_debt_debtPhone_2 = (TextView) findViewById(R.id.tv_debt_debtPhone_2);
        // 债务公司3
        tv_debt_debtName_3 = (TextView) findViewById(R.id.tv_debt_debtName_3);
        tv_debt_debtId_3 = (TextView) findViewById(R.id.tv_debt_debtId_3);
        tv_debt_debtLegal_3 = (TextView) findViewById(R.id.tv_debt_debtLegal_3);
        tv_debt_debtLegalId_3 = (TextView) findViewById(R.id.tv_debt_debtLegalId_3);
        tv_debt_address_31 = (TextView) findViewById(R.id.tv_debt_address_31);
        tv_debt_address_32 = (TextView) findViewById(R.id.tv_debt_address_32);
        tv_debt_address_33 = (TextView) findViewById(R.id.tv_debt_address_33);
        tv_debt_debtPhone_3 = (TextView) findViewById(R.id.tv_debt_debtPhone_3);
        // 删除债务人
        tv_debt_delete_1 = (TextView) findViewById(R.id.tv_debt_delete_1);
        tv_debt_delete_2 = (TextView) findViewById(R.id.tv_debt_delete_2);
        tv_debt_delete_3 = (TextView) findViewById(R.id.tv_debt_delete_3);
        // 添加债务人
        tv_entrust_add= (TextView) findViewById(R.id.tv_entrust_add);
        // 债务种类
        tv_entrust_category = (TextView) findViewById(R.id.tv_entrust_category);
        // 判决日期
        tv_entrust_creatTime = (TextView) findViewById(R.id.tv_entrust_creatTime);
        // 委托律师
        tv_entrust_lawyer = (TextView) findViewById(R.id.tv_entrust_lawyer);
        // 委托费率
        tv_entrust_reward = (TextView) findViewById(R.id.tv_entrust_reward);
        // 保全金比例
        tv_entrust_bond = (TextView) findViewById(R.id.tv_entrust_bond);
        // 兑现期限
        tv_entrust_cashDate = (TextView) findViewById(R.id.tv_entrust_cashDate);
        // 发布方案
        tv_entrust_submit = (TextView) findViewById(R.id.tv_entrust_submit);
        // 债务种类
        et_entrust_otherCat = (EditText) findViewById(R.id.et_entrust_otherCat);
        // 判决数据
        et_entrust_debtTotal = (EditText) findViewById(R.id.et_entrust_debtTotal);
        et_entrust_principal = (EditText) findViewById(R.id.et_entrust_principal);
        // 孳息
        et_entrust_derivative = (EditText) findViewById(R.id.et_entrust_derivative);
        // 管辖法院
        et_entrust_court = (EditText) findViewById(R.id.et_entrust_court);
        et_entrust_courtCode = (EditText) findViewById(R.id.et_entrust_courtCode);
        // 具体内容
        et_entrust_detail = (EditText) findViewById(R.id.et_entrust_detail);

        et_entrust_reward = (EditText) findViewById(R.id.et_entrust_reward);
        et_entrust_bond = (EditText) findViewById(R.id.et_entrust_bond);

        gv_select = (MyGridView) findViewById(R.id.gv_entrust_photo); // 选择图片

        // The grid requests focus on creation, which keeps focus off the text fields at start; the
        // transparent selector removes the press highlight on cells.
        gv_select.setFocusable(true);
        gv_select.requestFocus();
        gv_select.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update starts the background refresh loop in GridAdapter.loading, which posts refresh
        // messages through the adapter's handler.
        adapter.update();
        gv_select.setAdapter(adapter);
        setListner();
        // Restores any cached draft and then calls calculate, which attaches the amount watchers.
        putData2View();
    }
    /**
     * onActivityResult runs before onResume, and the camera branch adds a photo without notifying
     * the adapter, so this refresh is what shows the new shot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the title bar texts and routes each clickable view to onClick in this activity; the
     * grid and the agreement box get their own listeners.
     */
    protected void setListner() {
        tv_titleBar_title.setText(R.string.title_pEntrust);
        tv_titlebar_right.setText("清空");
        tv_titleBar_left.setOnClickListener(this);
        tv_titlebar_right.setOnClickListener(this);
        // 删除债务人
        tv_debt_delete_1.setOnClickListener(this);
        tv_debt_delete_2.setOnClickListener(this);
        tv_debt_delete_3.setOnClickListener(this);

        tv_entrust_add.setOnClickListener(this);
        tv_entrust_category.setOnClickListener(this);

        tv_entrust_creatTime.setOnClickListener(this);

        tv_entrust_cashDate.setOnClickListener(this);

        tv_entrust_agree.setOnClickListener(this);
        tv_entrust_submit.setOnClickListener(this);

        tv_entrust_lawyer.setOnClickListener(this);
        // Grid position equal to tempBitmap.size() is the trailing add cell; e.g. with three
        // photos, positions 0 to 2 open the gallery at that photo and position 3 offers the camera
        // or the picker. With nine photos getCount returns nine, so no add cell exists and every
        // tap opens the gallery.
        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断图片角标位置是不是最后一个，如果是，就是添加图片
                if (position == tempBitmap.size()) {
                    // Item 0 of the sheet opens the camera and item 1 the photo picker.
                    new ActionSheetDialog(Activity_Entrust_Publish.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setItems(
                            getResources().getStringArray(R.array.picks_item),
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    switch (which) {
                                        case 0:
                                            photo();
                                            break;
                                        case 1:
                                            Intent intent_selectPhoto = new Intent(Activity_Entrust_Publish.this,
                                                    Activity_SelectPhoto.class);
                                            // An empty list is first seeded from the cached draft
                                            // images, so the picker opens with the photos saved
                                            // earlier.
                                            if (tempBitmap.size() == 0) {
                                                tempBitmap.addAll(CacheUtils.getTempImages());
                                            }
                                            // The ImageItem list travels as a Serializable extra;
                                            // the SELECT_PHOTO branch replaces tempBitmap with the
                                            // list the picker returns.
                                            intent_selectPhoto.putExtra("tempBitmap", tempBitmap);
                                            startActivityForResult(intent_selectPhoto, SELECT_PHOTO);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    Intent intent = new Intent(Activity_Entrust_Publish.this, Activity_Gallery.class);
                    // The gallery receives the full list plus the tapped index under ID, and its
                    // returned list is handled in the GALLERY branch.
                    intent.putExtra("position", "1");
                    intent.putExtra("type", "Activity_Entrust_Publish");
                    intent.putExtra("tempBitmap", tempBitmap);
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, GALLERY);
                }
            }
        });
        // Submit is enabled exactly when the agreement box is checked.
        cb_entrust_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_entrust_submit.setEnabled(true);
                } else {
                    tv_entrust_submit.setEnabled(false);
                }

            }
        });
    }

    /**
     * Dispatches clicks from the views registered in setListner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                this.onBackPressed();
                break;
            case R.id.tv_titlebar_right:// 清空
                clearDialog();
                break;
            // Debtors are entered on a separate screen whose result arrives in the ADD_DEBTOR
            // branch of onActivityResult.
            case R.id.tv_entrust_add:
                //跳转到添加债务人页面
                Intent intent_debtor = new Intent(this,Activity_Debtor.class);
                startActivityForResult(intent_debtor,ADD_DEBTOR);
                break;
            case R.id.tv_entrust_category:
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setItems(categorys,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Items 0 to 5 give codes "1" to "6" and item 6 gives "100"; e.g.
                                // picking the fourth item shows its label and sets code "4". An
                                // index past 6 would show its label but leave the previous code in
                                // place.
                                tv_entrust_category.setText(categorys[which]);
                                switch (which){
                                    case 0:
                                        debt_category_code ="1";
                                        break;
                                    case 1:
                                        debt_category_code ="2";
                                        break;
                                    case 2:
                                        debt_category_code ="3";
                                        break;
                                    case 3:
                                        debt_category_code ="4";
                                        break;
                                    case 4:
                                        debt_category_code ="5";
                                        break;
                                    case 5:
                                        debt_category_code ="6";
                                        break;
                                    case 6:
                                        debt_category_code ="100";
                                        break;
                                }
                            }
                        }).show();
                break;
            case R.id.tv_entrust_creatTime:
                // The popup is created once and reused; it opens on today's date in yyyy-MM-dd and
                // writes the pick into tv_entrust_creatTime.
                if (datePicker == null) {
                    datePicker = new DatePickerPopup(this);
                }
                datePicker.show(tv_entrust_creatTime, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                break;

            // The lawyer search returns both an identifier and a display name, handled in the
            // APPOINT_LAWYER branch.
            case R.id.tv_entrust_lawyer:
                Intent intent = new Intent();
                intent.setClass(this, Activity_Lawyer_Search.class);
                startActivityForResult(intent, APPOINT_LAWYER);
                break;
            case R.id.tv_entrust_cashDate:
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setItems(days,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Items 0, 1 and 2 map to "5", "15" and "30", and any later item
                                // maps to "-1"; e.g. the second item sets "15". The label is
                                // shown, while the number is what sendData posts as fulfil_term.
                                tv_entrust_cashDate.setText(days[which]);
                                if (which == 0) {
                                    fulfil_term_number = "5";
                                } else if (which == 1) {
                                    fulfil_term_number = "15";
                                } else if (which == 2) {
                                    fulfil_term_number = "30";
                                } else {
                                    fulfil_term_number = "-1";
                                }
                            }
                        }).show();
                break;
            case R.id.tv_entrust_agree://委托协议
                Intent intent_agreement = new Intent(this, Activity_Agreement.class);
                intent_agreement.putExtra("indexType",3);
                startActivity(intent_agreement);
                break;
            case R.id.tv_entrust_submit:// 发布方案
                // Starts the submit chain; validation runs before any password prompt or upload.
                upLoadPictrue();
                break;
            // Each delete link passes its panel number, which deleteDebtor turns into list index
            // number minus one.
            case R.id.tv_debt_delete_1:
                deleteDebtor(1);
                break;
            case R.id.tv_debt_delete_2:
                deleteDebtor(2);
                break;
            case R.id.tv_debt_delete_3:
                deleteDebtor(3);
                break;
        }
    }

    /**
     * The activity finishes first and the form is then saved as a draft; the views still hold
     * their text at this point, so the snapshot reflects what was on screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveData2SharePrefrence();
    }

    /**
     * 调用照相机
     */
    public void photo() {
        // Launches the system camera without an output file, so the result carries only a small
        // bitmap under the "data" extra, read in the TAKE_PICTURE branch.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Handles results from the camera, picker, gallery, lawyer search and debtor screens; each
     * branch does nothing when the returned intent is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A shot is kept only when the camera returned RESULT_OK and fewer than nine
                // photos are held; e.g. with nine photos a new shot is dropped. The bitmap is
                // saved to a file named by the current milliseconds and only its path is stored.
                if (data != null && tempBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String path = ImageUtil.saveBitmap(fileName, bm);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    tempBitmap.add(takePhoto);
                }
                break;
            case SELECT_PHOTO:
                if (data != null) {
                    // The picker's list replaces the current one wholesale, so removals made in
                    // the picker take effect here.
                    tempBitmap.clear();
                    tempBitmap.addAll((ArrayList<ImageItem>) data.getSerializableExtra("tempBitmap"));
                    adapter.notifyDataSetChanged();
                }
                break;
            case APPOINT_LAWYER:
                if (data != null) {
                    // The identifier goes to appoint_lawyer_code for submission; only the name is
                    // shown in the view.
                    appoint_lawyer_code = data.getStringExtra("appoint_lawyer");
                    String lawyer=data.getStringExtra("lawyer");
                    tv_entrust_lawyer.setText(lawyer);
                }
                break;
            case GALLERY:

                // The gallery's returned list replaces tempBitmap the same way as the picker's.
                if (data != null) {
                    tempBitmap.clear();
                    tempBitmap
                            .addAll((ArrayList<ImageItem>) data.getSerializableExtra("tempBitmap"));
                    adapter.notifyDataSetChanged();
                }
                break;
            case ADD_DEBTOR://添加债务人
                if (data != null) {
                    // A returned debtor is appended and all panels are redrawn from the full list.
                    DebtorBean bean = (DebtorBean) data.getSerializableExtra("bean");
                    if (bean != null) {
                        debtorBeans.add(bean);
                        addDebtor(debtorBeans);
                    }
                }
                break;

        }

    }
    /**
     * Fills panel n with the debtor at index n-1 for as many debtors as the list holds, and shows
     * the add button while fewer than three are held. It only turns panels visible; deleteDebtor
     * hides the unused panels before calling it.
     */
    private void addDebtor(List<DebtorBean> bean){
        if(bean.size() == 3){
            tv_entrust_add.setVisibility(View.GONE);

        }else{
            tv_entrust_add.setVisibility(View.VISIBLE);

        }
        for (int i = 0; i < bean.size(); i++) {
            switch (bean.size()) {
                case 1:
                    ll_debtor_1.setVisibility(View.VISIBLE);
                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());

                    // Each address line first shows the brief with every "#" removed followed by
                    // the detail; e.g. brief "A#B#C" with detail "D" gives "ABCD".
                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "")+bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "")+bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "")+bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());

                    //直辖市特殊处理
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_1())) {
                        // When the first two parts CommonUtils.splitString yields are equal, the
                        // line is rewritten as part 0, part 2 and the detail, dropping the repeat;
                        // e.g. parts A, A, C with detail D show "ACD" instead of "AACD". Index 2
                        // is read, so a non-empty brief is expected to have at least three parts.
                        String[] address_11 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_1(), "#");
                        if (address_11[0].equals(address_11[1])) {
                            tv_debt_address_11.setText(address_11[0] + address_11[2] + bean.get(0).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_2())) {
                        String[] address_12 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_2(), "#");
                        if (address_12[0].equals(address_12[1])) {
                            tv_debt_address_12.setText(address_12[0] + address_12[2] + bean.get(0).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_3())) {
                        String[] address_13 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_3(), "#");
                        if (address_13[0].equals(address_13[1])) {
                            tv_debt_address_13.setText(address_13[0] + address_13[2] + bean.get(0).getDebter_address_detail_3());
                        }
                    }
                    break;
                case 2:
                    // Two debtors: panels 1 and 2 get the same treatment as the single-debtor
                    // case, from indexes 0 and 1.
                    ll_debtor_1.setVisibility(View.VISIBLE);
                    ll_debtor_2.setVisibility(View.VISIBLE);
                    //债务人1
                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());

                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "")+bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "")+bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "")+bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());
                    //债务人2
                    tv_debt_debtName_2.setText(bean.get(1).getDebter_name());
                    tv_debt_debtId_2.setText(bean.get(1).getDebter_number());
                    tv_debt_debtLegal_2.setText(bean.get(1).getCorporation_name());
                    tv_debt_debtLegalId_2.setText(bean.get(1).getCorporation_number());

                    tv_debt_address_21.setText(bean.get(1).getDebter_address_brief_1().replaceAll("#", "")+bean.get(1).getDebter_address_detail_1());
                    tv_debt_address_22.setText(bean.get(1).getDebter_address_brief_2().replaceAll("#", "")+bean.get(1).getDebter_address_detail_2());
                    tv_debt_address_23.setText(bean.get(1).getDebter_address_brief_3().replaceAll("#", "")+bean.get(1).getDebter_address_detail_3());
                    tv_debt_debtPhone_2.setText(bean.get(1).getTelephone());

                    //直辖市特殊处理
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_1())) {
                        String[] address_11 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_1(), "#");
                        if (address_11[0].equals(address_11[1])) {
                            tv_debt_address_11.setText(address_11[0] + address_11[2] + bean.get(0).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_2())) {
                        String[] address_12 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_2(), "#");
                        if (address_12[0].equals(address_12[1])) {
                            tv_debt_address_12.setText(address_12[0] + address_12[2] + bean.get(0).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_3())) {
                        String[] address_13 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_3(), "#");
                        if (address_13[0].equals(address_13[1])) {
                            tv_debt_address_13.setText(address_13[0] + address_13[2] + bean.get(0).getDebter_address_detail_3());
                        }
                    }
                    //债务人2
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_1())) {
                        // The second debtor's three addresses go through the same repeated-part
                        // check.
                        String[] address_21 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_1(), "#");
                        if (address_21[0].equals(address_21[1])) {
                            tv_debt_address_21.setText(address_21[0] + address_21[2] + bean.get(1).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_2())) {
                        String[] address_22 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_2(), "#");
                        if (address_22[0].equals(address_22[1])) {
                            tv_debt_address_22.setText(address_22[0] + address_22[2] + bean.get(1).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_3())) {
                        String[] address_23 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_3(), "#");
                        if (address_23[0].equals(address_23[1])) {
                            tv_debt_address_23.setText(address_23[0] + address_23[2] + bean.get(1).getDebter_address_detail_3());
                        }
                    }
                    break;
                case 3:
                    // Three debtors: all panels are shown and filled from indexes 0, 1 and 2.
                    ll_debtor_1.setVisibility(View.VISIBLE);
                    ll_debtor_2.setVisibility(View.VISIBLE);
                    ll_debtor_3.setVisibility(View.VISIBLE);
                    //债务人1
                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());

                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "")+bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "")+bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "")+bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());
                    //债务人2
                    tv_debt_debtName_2.setText(bean.get(1).getDebter_name());
                    tv_debt_debtId_2.setText(bean.get(1).getDebter_number());
                    tv_debt_debtLegal_2.setText(bean.get(1).getCorporation_name());
                    tv_debt_debtLegalId_2.setText(bean.get(1).getCorporation_number());

                    tv_debt_address_21.setText(bean.get(1).getDebter_address_brief_1().replaceAll("#", "")+bean.get(1).getDebter_address_detail_1());
                    tv_debt_address_22.setText(bean.get(1).getDebter_address_brief_2().replaceAll("#", "")+bean.get(1).getDebter_address_detail_2());
                    tv_debt_address_23.setText(bean.get(1).getDebter_address_brief_3().replaceAll("#", "")+bean.get(1).getDebter_address_detail_3());
                    tv_debt_debtPhone_2.setText(bean.get(1).getTelephone());
                    //债务人3
                    tv_debt_debtName_3.setText(bean.get(2).getDebter_name());
                    tv_debt_debtId_3.setText(bean.get(2).getDebter_number());
                    tv_debt_debtLegal_3.setText(bean.get(2).getCorporation_name());
                    tv_debt_debtLegalId_3.setText(bean.get(2).getCorporation_number());

                    tv_debt_address_31.setText(bean.get(2).getDebter_address_brief_1().replaceAll("#", "")+bean.get(2).getDebter_address_detail_1());
                    tv_debt_address_32.setText(bean.get(2).getDebter_address_brief_2().replaceAll("#", "")+bean.get(2).getDebter_address_detail_2());
                    tv_debt_address_33.setText(bean.get(2).getDebter_address_brief_3().replaceAll("#", "")+bean.get(2).getDebter_address_detail_3());
                    tv_debt_debtPhone_3.setText(bean.get(2).getTelephone());

                    //直辖市特殊处理
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_1())) {
                        String[] address_11 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_1(), "#");
                        if (address_11[0].equals(address_11[1])) {
                            tv_debt_address_11.setText(address_11[0] + address_11[2] + bean.get(0).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_2())) {
                        String[] address_12 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_2(), "#");
                        if (address_12[0].equals(address_12[1])) {
                            tv_debt_address_12.setText(address_12[0] + address_12[2] + bean.get(0).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(0).getDebter_address_brief_3())) {
                        String[] address_13 = CommonUtils.splitString(bean.get(0).getDebter_address_brief_3(), "#");
                        if (address_13[0].equals(address_13[1])) {
                            tv_debt_address_13.setText(address_13[0] + address_13[2] + bean.get(0).getDebter_address_detail_3());
                        }
                    }
                    //债务人2
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_1())) {
                        String[] address_21 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_1(), "#");
                        if (address_21[0].equals(address_21[1])) {
                            tv_debt_address_21.setText(address_21[0] + address_21[2] + bean.get(1).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_2())) {
                        String[] address_22 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_2(), "#");
                        if (address_22[0].equals(address_22[1])) {
                            tv_debt_address_22.setText(address_22[0] + address_22[2] + bean.get(1).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(1).getDebter_address_brief_3())) {
                        String[] address_23 = CommonUtils.splitString(bean.get(1).getDebter_address_brief_3(), "#");
                        if (address_23[0].equals(address_23[1])) {
                            tv_debt_address_23.setText(address_23[0] + address_23[2] + bean.get(1).getDebter_address_detail_3());
                        }
                    }
                    //债务人3
                    if (!TextUtils.isEmpty(bean.get(2).getDebter_address_brief_1())) {
                        String[] address_31 = CommonUtils.splitString(bean.get(2).getDebter_address_brief_1(), "#");
                        if (address_31[0].equals(address_31[1])) {
                            tv_debt_address_31.setText(address_31[0] + address_31[2] + bean.get(2).getDebter_address_detail_1());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(2).getDebter_address_brief_2())) {
                        String[] address_32 = CommonUtils.splitString(bean.get(2).getDebter_address_brief_2(), "#");
                        if (address_32[0].equals(address_32[1])) {
                            tv_debt_address_32.setText(address_32[0] + address_32[2] + bean.get(2).getDebter_address_detail_2());
                        }
                    }
                    if (!TextUtils.isEmpty(bean.get(2).getDebter_address_brief_3())) {
                        String[] address_33 = CommonUtils.splitString(bean.get(2).getDebter_address_brief_3(), "#");
                        if (address_33[0].equals(address_33[1])) {
                            tv_debt_address_33.setText(address_33[0] + address_33[2] + bean.get(2).getDebter_address_detail_3());
                        }
                    }
                    break;
            }

        }
    }
    //删除添加的债务人
    private void deleteDebtor(int id){
        // The panels left visible are chosen by the count before removal, then the debtor at index
        // id-1 is removed and addDebtor refills the remaining panels in order; e.g. deleting panel
        // 2 of three hides panel 3, removes index 1, and the former third debtor then shows in
        // panel 2.
        switch (debtorBeans.size()){
            // Removing the only debtor hides every panel; addDebtor then just shows the add button
            // again.
            case 1:
                ll_debtor_1.setVisibility(View.GONE);
                ll_debtor_2.setVisibility(View.GONE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id-1);
                addDebtor(debtorBeans);
                break;
            case 2:
                ll_debtor_1.setVisibility(View.VISIBLE);
                ll_debtor_2.setVisibility(View.GONE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id-1);
                addDebtor(debtorBeans);
                break;
            case 3:
                ll_debtor_1.setVisibility(View.VISIBLE);
                ll_debtor_2.setVisibility(View.VISIBLE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id-1);
                addDebtor(debtorBeans);
                break;
        }
    }

    @Override
    public void onRequest() {

    }

    /**
     * Reply to the publish request from sendData. The server message is shown whatever the status;
     * only "200" sets result 1, clears form and cached draft and closes the screen, so any other
     * status leaves the form as entered for another try.
     */
    @Override
    public void onSuccess(Object object, ResponseInfo res, String url, int actionId) {
        // Closes the progress dialog opened in upLoad2AL before showing the server message.
        LoadingDialog.dismiss();
        BaseToast.showText(Activity_Entrust_Publish.this, res.getMsg(), Toast.LENGTH_LONG).show();
        if (res.getStatus().equals("200")) {
            setResult(1);
            clear();
            Activity_Entrust_Publish.this.finish();
        }
    }

    /**
     * A network failure closes the progress dialog and shows the message ErrorMessages derives
     * from the error; the form keeps its contents.
     */
    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(Activity_Entrust_Publish.this, ErrorMessages.getMessage(error, Activity_Entrust_Publish.this), Toast.LENGTH_LONG).show();
    }

    /**
     * 请求网络
     */

    private void sendData() {
        // Builds the request from the fields nullJudge filled, so it must run after a successful
        // nullJudge; photo paths are the remote paths set by the upload callbacks, in tempBitmap
        // order.
        JSONArray array = new JSONArray();
        for (int i = 0; i < tempBitmap.size(); i++) {
            array.put(tempBitmap.get(i).getOssPath());
        }
        JSONObject json = new JSONObject();
        try {
            //设置债务人信息
            for(int i=0;i<debtorBeans.size();i++){
                // The first debtor's keys have no suffix and later ones get _2 and _3; address
                // keys then append _1 to _3 for the address slot. e.g. the first debtor's third
                // address detail goes under debter_address_detail_3 and the second debtor's under
                // debter_address_detail_2_3.
                json.put("debter_name"+(i>0?"_"+(i+1):""),debtorBeans.get(i).getDebter_name());
                json.put("debter_number"+(i>0?"_"+(i+1):""),debtorBeans.get(i).getDebter_number());
                json.put("corporation_name"+(i>0?"_"+(i+1):""),debtorBeans.get(i).getCorporation_name());
                json.put("corporation_number"+(i>0?"_"+(i+1):""),debtorBeans.get(i).getCorporation_number());
                json.put("telephone"+(i>0?"_"+(i+1):""),debtorBeans.get(i).getTelephone());
                json.put("debter_address_code"+(i>0?"_"+(i+1):"")+"_1",debtorBeans.get(i).getDebter_address_code_1());
                json.put("debter_address_brief"+(i>0?"_"+(i+1):"")+"_1",debtorBeans.get(i).getDebter_address_brief_1());
                json.put("debter_address_detail"+(i>0?"_"+(i+1):"")+"_1",debtorBeans.get(i).getDebter_address_detail_1());
                json.put("debter_address_code"+(i>0?"_"+(i+1):"")+"_2",debtorBeans.get(i).getDebter_address_code_2());
                json.put("debter_address_brief"+(i>0?"_"+(i+1):"")+"_2",debtorBeans.get(i).getDebter_address_brief_2());
                json.put("debter_address_detail"+(i>0?"_"+(i+1):"")+"_2",debtorBeans.get(i).getDebter_address_detail_2());
                json.put("debter_address_code"+(i>0?"_"+(i+1):"")+"_3",debtorBeans.get(i).getDebter_address_code_3());
                json.put("debter_address_brief"+(i>0?"_"+(i+1):"")+"_3",debtorBeans.get(i).getDebter_address_brief_3());
                json.put("debter_address_detail"+(i>0?"_"+(i+1):"")+"_3",debtorBeans.get(i).getDebter_address_detail_3());
            }
            // The category is posted as its numeric code and the fulfil term as its number, not as
            // the displayed labels.
            json.put("debt_category", debt_category_code);
            json.put("debt_category_extra",debt_category_extra);
            json.put("debt_price", debt_price);
            json.put("debt_principal", debt_principal);
            json.put("debt_derivative", debt_derivative);
            json.put("debt_time", debt_time);
            json.put("judgment_court", judgment_court);
            json.put("judgment_number",judgment_number);
            json.put("claim", claim);
            // photo_uri is a JSON array of remote paths, one per photo in grid order.
            json.put("photo_uri", array);
            json.put("appoint_lawyer", appoint_lawyer_code);
            json.put("appoint_time", appoint_time);
            json.put("debt_commission_ratio", debt_commission_ratio);
            json.put("debt_bond", debt_bond);
            json.put("fulfil_term",fulfil_term_number);
            // The password typed in dialogPay is sent encrypted through PasswordUtils; when no
            // password was asked for, payPwd keeps its earlier value, initially empty.
            json.put("pay_password", PasswordUtils.encrypt(payPwd));

            // Posted with action id 0; the reply arrives in onSuccess or onError.
            postJson(ApiUrls.customDebtEntrustPublishUrl, json, Activity_Entrust_Publish.this, 0);

        } catch (Exception e) {
            // A JSON error is only logged, and no request is posted.
            e.printStackTrace();
        }
    }

    /**
     * 发表方案非空判断
     */
    private boolean nullJudge() {
        // Checks run in a fixed order and stop at the first failure with a single toast. At least
        // one debtor is required; the form's values are then copied into the fields sendData
        // posts.
        boolean valid = false;
        if(debtorBeans.size()<=0){
            BaseToast.showText(this,R.string.msg_null_entrust).show();
        }else{

            // The category is read as the displayed label; the other-category text is checked only
            // when that label equals the "other" entry.
            debt_category = tv_entrust_category.getText().toString();
            debt_category_extra = et_entrust_otherCat.getText().toString();
            debt_price = et_entrust_debtTotal.getText().toString().trim();
            debt_principal = et_entrust_principal.getText().toString()
                        .trim();

            // 孳息
            debt_derivative = et_entrust_derivative.getText().toString()
                        .trim();

            // 判决日期
            debt_time = tv_entrust_creatTime.getText().toString().trim();
            // 判决法院
            judgment_court = et_entrust_court.getText().toString()
                        .trim();
            judgment_number = et_entrust_courtCode.getText().toString().trim();
            // 债关系人之间的具体内容
            claim = et_entrust_detail.getText().toString().trim();

            // 约定律师
            appoint_lawyer = tv_entrust_lawyer.getText().toString()
                        .trim();

            // 托管费率（委托费率）
            debt_commission_ratio = et_entrust_reward.getText().toString()
                        .trim();
            // 托管金额
            debt_bond = et_entrust_bond.getText().toString().trim();

            // 兑现期限
            fulfil_term = tv_entrust_cashDate.getText().toString().trim();
            if (TextUtils.isEmpty(debt_category)) {
                BaseToast.showText(this, R.string.msg_null_debtCategory).show();
            } else if (TextUtils.equals("其他", debt_category)) {
                // For the other category, the extra text must be non-empty and pass
                // Validator.isValidText.
                if (TextUtils.isEmpty(debt_category_extra)) {
                    BaseToast.showText(this, R.string.msg_null_debt_category_extra).show();
                } else if (!Validator.isValidText(debt_category_extra)) {
                    BaseToast.showText(this, R.string.msg_error_debt_category_extra).show();
                }else{
                    valid = true;
                }
            } else {
                valid = true;
            }

            // A category failure returns at once, so later checks add no second message.
            if (!valid) {
                return valid;
            }
            // Remaining checks in order: total required, total at least principal plus interest,
            // judgment date set and earlier than today per CommonUtils.isEarlierThan on yyyy-MM-dd
            // strings, claim text valid when present, commission ratio required.
            if (TextUtils.isEmpty(debt_price)) {
                valid = false;
                BaseToast.showText(this, getString(R.string.msg_null_debtPrice)).show();
            } else {
                BigDecimal price = CommonUtils.toBigDecimal(debt_price);
                BigDecimal principal = CommonUtils.toBigDecimal(debt_principal);
                BigDecimal derivative = CommonUtils.toBigDecimal(debt_derivative);
                // Total minus principal plus interest is rounded to two places and must not be
                // negative; e.g. total 1000 with principal 800 and interest 300 gives -100 and is
                // rejected, while total 1100 passes.
                if (price.subtract(principal.add(derivative)).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(
                        BigDecimal.ZERO) < 0) {
                    valid = false;
                    BaseToast.showText(this, getString(R.string.info_debt)).show();
                } else if (TextUtils.isEmpty(debt_time)) {
                    valid = false;
                    BaseToast.showText(this, R.string.msg_null_debt_time).show();
                } else if (!CommonUtils.isEarlierThan(debt_time, new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
                    valid = false;
                    BaseToast.showText(this, R.string.msg_error_time).show();
                } else if (!TextUtils.isEmpty(claim) && !Validator.isValidText(claim)) {
                    valid = false;
                    BaseToast.showText(this, R.string.msg_error_claim).show();
                } else if (TextUtils.isEmpty(debt_commission_ratio)) {
                    valid = false;
                    BaseToast.showText(this, getResources()
                            .getString(R.string.msg_null_entrust_radio)).show();
                }  else {
                    valid = true;
                }
            }
            // An empty bond is posted as "0"; upLoadPictrue likewise treats an empty or "0" bond
            // field as needing no payment password.
            if (valid) {
                if (TextUtils.isEmpty(debt_bond)) {
                    debt_bond = "0";
                }
                // Only the displayed term label is checked here; sendData posts
                // fulfil_term_number, which the cash-date sheet sets.
                if (TextUtils.isEmpty(fulfil_term)) {
                    valid = false;
                    BaseToast.showText(this, getResources().getString(R.string.msg_null_reward_time)).show();
                } else {
                    valid = true;
                }
            }
            if (valid) {
                // The agreement must be checked; the checkbox listener also disables submit while
                // it is unchecked.
                if (!cb_entrust_agree.isChecked()) {
                    valid = false;
                    BaseToast.showText(this, R.string.msg_info_argeement).show();
                }
            }
        }

        return valid;
    }

    /**
     * 支付密码弹框
     */
    private void dialogPay() {

        // A pay status that is non-empty and not "1" leads to the password prompt; "1" or empty
        // leads instead to a prompt that opens Activity_Paypwd, and the submission stops there.
        if (!TextUtils.equals("1", UserManager.getInstance().getPay_status())
                && !TextUtils.isEmpty(UserManager.getInstance().getPay_status())) {
            final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(Activity_Entrust_Publish.this).passwordDialog();
            actionAlertDialog.setTitle("支付密码").setNegativeButton("取消", null).setPositiveButton("确认",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // An empty password shows a message and no upload starts.
                            if (TextUtils.isEmpty(actionAlertDialog.getPassword())) {
                                BaseToast.showText(Activity_Entrust_Publish.this, R.string.msg_null_pay_passwrod).show();
                            } else {
                                // The password is kept in payPwd for sendData, which runs only
                                // after the uploads finish.
                                payPwd = actionAlertDialog.getPassword();
                                upLoad2AL();
                            }
                        }
                    }).show();

        } else {

            new ActionAlertDialog(Activity_Entrust_Publish.this).normal().setTitle("提示")
                    .setMessage(getString(R.string.msg_info_set_password)).setNegativeButton("取消", null).setPositiveButton("确认",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Only opens the payment password screen; the user must press submit
                            // again afterwards.
                            startActivity(Activity_Paypwd.class);

                        }
                    }).show();
        }

    }

    /**
     * 上传图片
     */
    private void upLoadPictrue() {
        // Submit chain: nullJudge, then at least one photo, then a password prompt only when the
        // bond field holds something other than "0" or empty; e.g. bond "500" prompts for the
        // password, while bond "0" uploads directly.
        if (nullJudge()) {
            if (tempBitmap.isEmpty()) {
                BaseToast.showText(Activity_Entrust_Publish.this, R.string.msg_null_photo).show();
            } else if (TextUtils.equals("0", et_entrust_bond.getText().toString().trim())
                    || TextUtils.equals("", et_entrust_bond.getText().toString().trim())) {

                upLoad2AL();
            } else {

                dialogPay();
            }
        }
    }

    /**
     * 上传图片到阿里云
     */
    private void upLoad2AL() {
        // The progress dialog opened here is closed by onSuccess, onError or onUploadFailure.
        LoadingDialog.show(this, getString(R.string.msg_info_submit));

        List<File> files = new ArrayList<File>();
        for (int i = 0; i < tempBitmap.size(); i++) {

            // Only photos with an empty remote path or not marked uploaded are sent, so a retry
            // after a partial failure re-uploads just the failed ones.
            if ("".equals(tempBitmap.get(i).getOssPath()) || !tempBitmap.get(i).isUploadSuccess()) {
                File file = new File(tempBitmap.get(i).getImagePath());
                files.add(file);
            }
        }
        // With every photo already uploaded, the request goes straight out.
        if (files.isEmpty()) {
            sendData();
        } else {
            // The activity is both context and listener; results return through onUploadSuccess or
            // onUploadFailure.
            OssImageUploader ossUpload = new OssImageUploader(this, this);
            ossUpload.uploadFiles(files);
        }
    }

    /**
     * Maps uploaded paths back onto tempBitmap, then submits.
     */
    @Override
    public void onUploadSuccess(String[] urls) {
        // Equal lengths mean every photo went up in this round, so paths are assigned by index.
        if (urls.length == tempBitmap.size()) {

            for (int i = 0; i < tempBitmap.size(); i++) {
                tempBitmap.get(i).setOssPath(urls[i]);
                tempBitmap.get(i).setUploadSuccess(true);
            }
        } else {

            // 按顺序把每个上传结果分配给下一张未上传的图片
            for (int i = 0; i < urls.length; i++) {
                // e.g. photos A (uploaded earlier), B and C with urls [u1, u2]: u1 goes to B,
                // which is then marked uploaded, so the scan for u2 skips it and picks C. The urls
                // are matched in the order the files list was built in upLoad2AL.
                for (int j = 0; j < tempBitmap.size(); j++) {
                    if (!tempBitmap.get(j).isUploadSuccess()) {
                        tempBitmap.get(j).setOssPath(urls[i]);
                        tempBitmap.get(j).setUploadSuccess(true);
                        break;
                    }
                }
            }
        }
        // sendData reads getOssPath for every photo, including those uploaded in earlier rounds.
        sendData();
    }

    @Override
    public void onUploadFailure(final String[] urls) {
        // The dialog, toast and list updates are posted to the main thread with runOnUiThread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                BaseToast.showText(Activity_Entrust_Publish.this, R.string.msg_info_failed).show();
                // An empty string in urls marks an image whose upload failed. Those images keep
                // isUploadSuccess false, so the next submit uploads them again.
                if (urls.length == tempBitmap.size()) {
                    for (int i = 0; i < tempBitmap.size(); i++) {
                        if (!"".equals(urls[i])) {
                            tempBitmap.get(i).setUploadSuccess(true);
                        } else {
                            tempBitmap.get(i).setUploadSuccess(false);
                        }
                        tempBitmap.get(i).setOssPath(urls[i]);
                    }
                } else {
                    // 按顺序把每个结果分配给下一张未上传的图片
                    int j = 0;
                    // j walks tempBitmap in step with i, skipping photos already marked uploaded;
                    // e.g. with A uploaded and B, C pending, urls [u1, ""] give B path u1 and
                    // uploaded, and C an empty path and not uploaded.
                    for (int i = 0; i < urls.length; i++, j++) {
                        while (tempBitmap.get(j).isUploadSuccess()) j++;
                        if (!"".equals(urls[i])) {
                            tempBitmap.get(j).setUploadSuccess(true);
                        } else {
                            tempBitmap.get(j).setUploadSuccess(false);

                        }
                        tempBitmap.get(j).setOssPath(urls[i]);
                    }
                }

            }
        });
    }

    /**
     * Snapshots the current widget text and selected codes into a CaseBean and stores it with the
     * photo list through CacheUtils, so putData2View can restore the form on the next visit. It
     * reads the views rather than the fields nullJudge fills, so it saves what is on screen even
     * if submit was never pressed.
     */
    private void saveData2SharePrefrence() {
            CaseBean bean = new CaseBean();
            bean.setDebtorBeans(debtorBeans);
            bean.setDebt_category(tv_entrust_category.getText().toString().trim());
            bean.setDebt_category_code(debt_category_code);
            bean.setDebt_category_extra(et_entrust_otherCat.getText().toString().trim());
            bean.setDebt_price(et_entrust_debtTotal.getText().toString());
            bean.setDebt_principal(et_entrust_principal.getText().toString().trim());
            bean.setDebt_time(tv_entrust_creatTime.getText().toString().trim());
            bean.setJudgment_court(et_entrust_court.getText().toString().trim());
            bean.setJudgment_number(et_entrust_courtCode.getText().toString());
            bean.setClaim(et_entrust_detail.getText().toString().trim());
            bean.setAppoint_lawyer(tv_entrust_lawyer.getText().toString().trim());
            bean.setAppoint_lawyer_code(appoint_lawyer_code);
            bean.setDebt_derivative(et_entrust_derivative.getText().toString().trim());
            bean.setDebt_commission_ratio(et_entrust_reward.getText().toString().trim());
            bean.setDebt_commission(tv_entrust_reward.getText().toString().trim());

            bean.setDebt_bond(et_entrust_bond.getText().toString().trim());
            bean.setDebt_bond_ratio(tv_entrust_bond.getText().toString().trim());
            bean.setFulfil_term(tv_entrust_cashDate.getText().toString());
            bean.setFulfil_term_number(fulfil_term_number);
            CacheUtils.saveCase(bean);
            // The photo list is stored apart from the CaseBean and read back by putData2View and
            // by the picker launch.
            CacheUtils.saveTempImages(tempBitmap);
    }

    /**
     * Restores the cached draft, if any, into the views and codes, then calls calculate in every
     * case so the amount watchers are attached whether or not a draft exists. The watchers are
     * added after the texts are set, so restoring does not fire them; the saved reward and
     * bond-ratio labels are put back directly instead.
     */
    private void putData2View() {
        CaseBean bean = CacheUtils.getCase();
        if (bean != null) {
            // Debtors are appended to the list and then drawn into the panels from the bean's
            // list.
            debtorBeans.addAll(bean.getDebtorBeans());
            addDebtor(bean.getDebtorBeans());
            tv_entrust_category.setText(bean.getDebt_category() + "");
            et_entrust_otherCat.setText(bean.getDebt_category_extra() + "");
            et_entrust_debtTotal.setText(bean.getDebt_price() + "");
            et_entrust_principal.setText(bean.getDebt_principal() + "");
            et_entrust_derivative.setText(bean.getDebt_derivative() + "");
            tv_entrust_creatTime.setText(bean.getDebt_time() + "");
            et_entrust_court.setText(bean.getJudgment_court() + "");
            et_entrust_courtCode.setText(bean.getJudgment_number()+"");
            et_entrust_detail.setText(bean.getClaim() + "");
            tv_entrust_lawyer.setText(bean.getAppoint_lawyer() + "");
            et_entrust_reward.setText(bean.getDebt_commission_ratio() + "");
            if (!TextUtils.isEmpty(bean.getDebt_commission())) {
                tv_entrust_reward.setText(bean.getDebt_commission() + "");
            }
            String entrust_bond = bean.getDebt_bond();
            // An empty saved bond shows as "0".
            if (TextUtils.equals("", entrust_bond)) {
                et_entrust_bond.setText("0");
            } else {
                et_entrust_bond.setText(bean.getDebt_bond() + "");
            }
            if (!TextUtils.isEmpty(bean.getDebt_bond_ratio())) {
                tv_entrust_bond.setText(bean.getDebt_bond_ratio() + "");
            }
            tv_entrust_cashDate.setText(bean.getFulfil_term() + "");
            // Codes are restored together with the labels so a resubmit sends the category, lawyer
            // and term that are shown.
            debt_category_code = bean.getDebt_category_code();
            appoint_lawyer_code = bean.getAppoint_lawyer_code();
            fulfil_term_number = bean.getFulfil_term_number();
            // Cached photos are only loaded into an empty list.
            if (tempBitmap.size() == 0) {
                if (CacheUtils.getTempImages().size() > 0) {
                    tempBitmap.addAll(CacheUtils.getTempImages());
                }
            }

            adapter.notifyDataSetChanged();
        }
        calculate();
    }

    /**
     * 清空数据
     */
    private void clear() {
        // Resets every input, label and code, empties debtors and photos and deletes the cached
        // draft; it runs after a successful publish and from the clear confirmation. Emptying the
        // total and bond fields fires the amount watchers, which clear the reward and bond-ratio
        // labels and set money to zero.
        ll_debtor_1.setVisibility(View.GONE);
        ll_debtor_2.setVisibility(View.GONE);
        ll_debtor_3.setVisibility(View.GONE);

        tv_entrust_category.setText("");
        tv_entrust_creatTime.setText("");
        tv_entrust_reward.setText("");
        tv_entrust_bond.setText("");
        tv_entrust_cashDate.setText("");
        et_entrust_debtTotal.setText("");
        et_entrust_courtCode.setText("");
        et_entrust_court.setText("");
        et_entrust_bond.setText("");
        et_entrust_detail.setText("");
        et_entrust_otherCat.setText("");
        et_entrust_derivative.setText("");
        et_entrust_principal.setText("");
        et_entrust_reward.setText("");
        tv_entrust_lawyer.setText("");
        debt_category_code = "";
        debt_commission_ratio = "";
        debt_bond = "";
        fulfil_term_number = "";
        fulfil_term = "";
        appoint_lawyer_code = "";
        debtorBeans.clear();
        // The add button reappears because the debtor list is now empty.
        tv_entrust_add.setVisibility(View.VISIBLE);

        if (tempBitmap.size() > 0) {
            tempBitmap.clear();
            adapter.notifyDataSetChanged();

        }
        // Removes the stored draft so the next visit starts blank.
        CacheUtils.clearCase(this);
    }
    /**
     * 结算托管费
     */
    private void calculate() {
        // Computes the starting commission from the restored text and attaches the watchers that
        // keep the reward and bond-ratio labels current; e.g. total 10000 and ratio 5 give 10000 ×
        // 5 / 100 = 500.00, rounded half up to two places.
        debt_price = et_entrust_debtTotal.getText().toString().trim();

        debt_commission_ratio = et_entrust_reward.getText().toString()
                    .trim();
        // With either field empty, money keeps its previous value, which stays null until some
        // calculation sets it.
        if (!TextUtils.isEmpty(debt_price)
                    && !TextUtils.isEmpty(debt_commission_ratio)) {
                money = CommonUtils.toBigDecimal(debt_price).multiply(
                        CommonUtils.toBigDecimal(debt_commission_ratio))
                        .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

        }
        // debt_bond starts from the restored bond text; the bond watcher keeps it current
        // afterwards.
        debt_bond = et_entrust_bond.getText().toString().trim();
        // Edits to the ratio or the total recompute the reward.
        TextWatcher rewardWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Either field may have changed, so both are read again on every edit.
                debt_price = et_entrust_debtTotal.getText().toString()
                        .trim();
                debt_commission_ratio = et_entrust_reward.getText()
                        .toString().trim();
                if (!TextUtils.isEmpty(debt_price)
                        && !TextUtils.isEmpty(debt_commission_ratio)) {
                    tv_entrust_reward.setText(CommonUtils.toBigDecimal(
                            debt_price).multiply(
                            CommonUtils.toBigDecimal(debt_commission_ratio))
                            .divide(new BigDecimal(100), 2,
                                    BigDecimal.ROUND_HALF_UP)
                            .toString() + "");
                    money = CommonUtils.toBigDecimal(debt_price).multiply(
                            CommonUtils.toBigDecimal(debt_commission_ratio))
                            .divide(new BigDecimal(100), 2,
                                    BigDecimal.ROUND_HALF_UP);
                } else {
                    // With either field empty the commission becomes zero and the reward label is
                    // cleared.
                    money = BigDecimal.ZERO;
                    tv_entrust_reward.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One watcher serves both fields, so editing either recomputes the reward.
        et_entrust_reward.addTextChangedListener(rewardWatcher);
        et_entrust_debtTotal.addTextChangedListener(rewardWatcher);

        // The bond watcher reads the reward label as the commission and shows the bond as a
        // percentage of it.
        et_entrust_bond.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                debt_bond = et_entrust_bond.getText().toString().trim();
                debt_commission = tv_entrust_reward.getText().toString()
                        .trim();
                if (!TextUtils.isEmpty(debt_bond)
                        && !TextUtils.isEmpty(debt_commission)) {
                    // f_custody holds the parsed bond and money is replaced by the parsed reward
                    // label, so money follows the displayed commission.
                    f_custody = CommonUtils.toBigDecimal(debt_bond);
                    money = CommonUtils.toBigDecimal(debt_commission);
                    // A bond above the commission is rejected by clearing the field; that setText
                    // fires this watcher again, which then takes the empty branch and clears the
                    // ratio.
                    if (f_custody.compareTo(money) > 0) {
                        et_entrust_bond.setText("");
                        tv_entrust_bond.setText("");
                    } else if (!TextUtils.isEmpty(debt_bond)
                            && money.compareTo(BigDecimal.ZERO) > 0) {
                        // Ratio is bond × 100 / commission at two places, half up; e.g. bond 100
                        // against commission 500.00 shows 20.00. A zero commission skips the
                        // division and clears the label.
                        debt_bond_ratio = f_custody.multiply(
                                new BigDecimal(100)).divide(money, 2,
                                BigDecimal.ROUND_HALF_UP).toString();
                        tv_entrust_bond.setText(debt_bond_ratio);
                    } else {
                        tv_entrust_bond.setText("");
                    }
                } else {
                    debt_bond_ratio = "0";
                    tv_entrust_bond.setText("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /************************************** 自定义提示框 ****************************************/

    protected void clearDialog() {
        // Confirmation dialog; only the positive button clears the form and the cached draft.
        new ActionAlertDialog(this).normal().setTitle("提  示！").setMessage(
                "确定要清空数据么？").setNegativeButton("", null)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear();
                    }
                }).show();
    }

    /**************************************
     * 添加图片
     ****************************************/
    public class GridAdapter extends BaseAdapter {

        /**
         * Adapter over the enclosing activity's tempBitmap, one cell per photo plus an add cell
         * while fewer than nine are held.
         */
        private LayoutInflater inflater;
        private boolean shape;
        private int selectedPosition = -1;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        /**
         * Starts the refresh loop; called once right after construction in findViewById.
         */
        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // e.g. 0 photos give one add cell, 4 photos give 5 cells, and 9 photos give 9 cells
            // with no add cell.
            return (tempBitmap.size() == 9) ? 9 : tempBitmap.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // View holder pattern: inflate once, keep the image and add views in the tag, and
            // reuse them when a cell is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grid, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grid_image);
                holder.add = (TextView) convertView
                        .findViewById(R.id.item_grid_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add label shows only on the trailing cell.
            holder.add.setVisibility(position == tempBitmap.size() ? View.VISIBLE : View.GONE);
            if (position == tempBitmap.size()) {
                holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Photos are decoded from their file path by BitmapUtils.loadBitmap each time a
                // cell is bound.
                holder.image.setImageBitmap(BitmapUtils.loadBitmap(tempBitmap.get(position).getImagePath()));

            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public TextView add;
        }

        /**
         * Built on the thread that creates the adapter, the UI thread here, so its messages run
         * there; what 1 asks for a grid refresh.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A background task posts a grid refresh, raises the shared AppConstants.loadedCount and
         * sleeps 500 ms, repeating until the counter reaches the image count. It then posts one
         * final refresh and stops.
         */
        public void loading() {
            // threadPoolManager runs the loop off the UI thread, so the 500 ms sleeps do not block
            // the screen.
            threadPoolManager.execute(new Runnable() {
                @Override
                public void run() {

                    while (true) {
                        // AppConstants.loadedCount is a static counter held outside this adapter,
                        // so a value already at or above the photo count ends the loop after a
                        // single refresh.
                        if (AppConstants.loadedCount >= tempBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;

                        } else {
                            AppConstants.loadedCount++;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
