/*
 * Collects case search filters (type, province/city/district, a credit amount range, a commission
 * range and a debtor name) and starts NearbyOrderActivity with them. The filters travel in a
 * Bundle under the "bundle" extra, with "from" set to 1. ActionSheetDialog and AddressPicker
 * callbacks write the choices into string fields, and the search button reads those fields when it
 * is pressed. Searched debtor names are kept as a "#"-joined list in the "search_history"
 * preferences file: saveHistory appends to it, getHistory reads it back, and onResume shows up to
 * five entries, newest first, as shortcuts that rerun a search by name alone.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.CommonUtils;
import com.forexpand.addresspicker.AddressPickListener;
import com.forexpand.addresspicker.AddressPicker;

public class SearchActivity extends BaseActivity {

    /**
     * Holds the most recently built action sheet so onClick can ignore taps while one is still
     * open; each filter tap replaces it with a new instance.
     */
    private ActionSheetDialog actionSheetDialog;
    private TextView tv_search_type;
    private TextView tv_search_area;
    private TextView tv_search_creditaCount;
    private TextView tv_search_commission;
    private EditText et_search_debtor;
    private TextView tv_debetor1;
    private TextView tv_debetor2;
    private TextView tv_debetor3;
    private TextView tv_debetor4;
    private TextView tv_debetor5;
    /**
     * The five history views in display order, built in init; onResume fills them by index, so
     * index 0 is the slot for the newest entry.
     */
    private TextView[] tvs;
    /**
     * Each id in this array has a matching case in onClick's switch.
     */
    public int[] ids = new int[]{R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.btn_search, R.id.tv_search_type, R.id.tv_search_area, R.id.tv_search_creditaCount,
            R.id.tv_search_commission, R.id.tv_debetor1, R.id.tv_debetor2, R.id.tv_debetor3, R.id.tv_debetor4, R.id.tv_debetor5
    };
    /**
     * Preference key under which the joined history string is stored in the "search_history" file.
     */
    private static String KEY_HISTORY="key_history";
    /**
     * Kept so onClick can test whether the picker is showing and so onPick can read the chosen
     * province, city and district back from it.
     */
    private AddressPicker addressPicker_N;
    /**
     * Every filter starts empty and the bundle always carries all of them, so an empty string is
     * what the results screen receives for any filter the user never set.
     */
    private String debt_type = "";
    private String debt_price = "";
    private String comission_price = "";
    private String debt_province = "";
    private String debt_city = "";
    private String debt_destrict = "";
    private String debtor = "";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        // Keeps the keyboard closed when the screen opens, even though the layout contains the
        // debtor EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.setContentView(R.layout.search);
        init();
    }

    /**
     * Looks up the views once; it has to run before onResume, which indexes tvs.
     */
    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("搜索案件");
        tv_search_type = (TextView) findView(R.id.tv_search_type);
        tv_search_area = (TextView) findView(R.id.tv_search_area);
        tv_search_creditaCount = (TextView) findView(R.id.tv_search_creditaCount);
        tv_search_commission = (TextView) findView(R.id.tv_search_commission);
        et_search_debtor = (EditText) findView(R.id.et_search_debtor);
        tv_debetor1 = (TextView) findView(R.id.tv_debetor1);
        tv_debetor2 = (TextView) findView(R.id.tv_debetor2);
        tv_debetor3 = (TextView) findView(R.id.tv_debetor3);
        tv_debetor4 = (TextView) findView(R.id.tv_debetor4);
        tv_debetor5 = (TextView) findView(R.id.tv_debetor5);
        tvs = new TextView[]{
                tv_debetor1,tv_debetor2,tv_debetor3,tv_debetor4,tv_debetor5
        };
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Entries come back oldest first, so slot i shows element length-1-i; with stored "a#b#c"
        // the slots read c, b, a, and slots 4 and 5 are left as the layout set them.
        String[] strHis = getHistory();
        // Both bounds matter: saveHistory keeps at most five names, and the loop also stops at the
        // five available views.
        for(int i=0;i<strHis.length && i<tvs.length;i++){
            tvs[i].setVisibility(View.VISIBLE);
            tvs[i].setText(strHis[strHis.length-1-i]);
        }
    }

    @Override
    public void onClick(View v) {
        // While a sheet or the address picker is showing, every click is dropped, so a second
        // dialog cannot be stacked over the first.
        if (actionSheetDialog != null && actionSheetDialog.isShowing()) return;
        if (addressPicker_N != null && addressPicker_N.isShowing()) return;
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            case R.id.tv_titlebar_right:
                startActivity(NearbyOrderActivity.class);
                break;
            case R.id.tv_search_type:
                final String[] items_orderType = getResources().getStringArray(R.array.search_items_orderType);
                actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).setItems(items_orderType, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The first item leaves debt_type empty; any other item sends its position
                        // as text, so the third item (which == 2) sends "2".
                        if (which == 0) {
                            debt_type = "";
                        } else {
                            debt_type = which + "";
                        }
                        tv_search_type.setText(items_orderType[which]);
                    }
                }).show();
                break;
            case R.id.tv_search_area:
                if(addressPicker_N!=null&&addressPicker_N.isShowing())return;
                // The picker writes the chosen area text into tv_search_area, passed as the last
                // argument, and onPick copies the province, city and district into the fields read
                // at search time.
                addressPicker_N = AddressPicker.getInstance();
                addressPicker_N.show(this, new AddressPickListener(){

                            @Override
                            public void onPick() {
                                //保存所选的省、市、区
                                debt_province = addressPicker_N.getProvince();
                                debt_city = addressPicker_N.getCity();
                                debt_destrict = addressPicker_N.getDistrict();
                            }
                        }, tv_search_area
                );
                break;
            case R.id.tv_search_creditaCount:
                final String[] items_creditaCount = getResources().getStringArray(R.array.search_items_creditaCount);
                actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).setItems(items_creditaCount, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // CommonUtils.getDebtPriceRange turns the selected position into the range
                        // string sent to the server; the label shown is the array item at the same
                        // position.
                        debt_price = CommonUtils.getDebtPriceRange(which);
                        tv_search_creditaCount.setText(items_creditaCount[which]);
                    }
                }).show();
                break;
            case R.id.tv_search_commission:
                final String[] items_commission = getResources().getStringArray(R.array.search_items_creditaCount);
                actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false).setItems(items_commission, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Maps the position with the same helper as the credit amount sheet and
                        // stores it as the commission filter.
                        comission_price = CommonUtils.getDebtPriceRange(which);
                        tv_search_commission.setText(items_commission[which]);
                    }
                }).show();
                break;
            case R.id.btn_search:
                // The name is read from the text field only when the button is pressed, unlike the
                // other filters, which their dialog callbacks set.
                debtor = et_search_debtor.getText().toString();
                // The name is saved before launching, so when this screen resumes it already
                // appears in the history slots.
                saveHistory();
                Bundle bundle = new Bundle();
                bundle.putString("proviceId", debt_province);
                bundle.putString("cityId", debt_city);
                bundle.putString("countyId", debt_destrict);
                bundle.putString("search_type", debt_type);
                bundle.putString("creditaCount", debt_price);
                bundle.putString("commission", comission_price);
                // This screen always sends the creditor key empty.
                bundle.putString("et_search_creditor", "");
                bundle.putString("et_search_debtor", debtor);
                Intent intent = new Intent(this, NearbyOrderActivity.class);
                intent.putExtra("bundle", bundle);
                // Both launch paths set "from" to 1.
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.tv_debetor1:
                // trim removes surrounding spaces from the shown text before it is used as the
                // search name.
                jumpOfHistory(tv_debetor1.getText().toString().trim());
                break;
            case R.id.tv_debetor2:
                jumpOfHistory(tv_debetor2.getText().toString().trim());
                break;
            case R.id.tv_debetor3:
                jumpOfHistory(tv_debetor3.getText().toString().trim());
                break;
            case R.id.tv_debetor4:
                jumpOfHistory(tv_debetor4.getText().toString().trim());
                break;
            case R.id.tv_debetor5:
                jumpOfHistory(tv_debetor5.getText().toString().trim());
                break;
        }

    }

    /**
     * Searches by debtor name only: every filter key is sent empty whatever the user picked on
     * this screen, and the name is not saved to history again.
     */
    private void jumpOfHistory(String debtor) {
        Bundle bundle = new Bundle();
        bundle.putString("proviceId", "");
        bundle.putString("cityId", "");
        bundle.putString("countyId", "");
        bundle.putString("search_type", "");
        bundle.putString("creditaCount","");
        bundle.putString("commission","");
        bundle.putString("et_search_creditor", "");
        bundle.putString("et_search_debtor", debtor);
        Intent intent = new Intent(this, NearbyOrderActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    private void saveHistory(){
        // A name holding the separator "#" is not kept, since the history would split it.
        if(!debtor.isEmpty() && !debtor.contains("#")){
            // An exact match already in the list ends the method, so a repeated name is neither
            // duplicated nor moved to the newest position.
            String[] hiss =getHistory();
            for(int i=0;i<hiss.length;i++){
                if(debtor.equals(hiss[i]))return;
            }
            StringBuffer savaHis = new StringBuffer();
            String[] newHis;
            // With five or more stored names, the oldest (index 0) is dropped and indexes 1 to 4
            // are kept to make room: "a#b#c#d#e" plus "f" becomes "b#c#d#e#f".
            if(hiss.length>=5){
                newHis = new String[4];
                for(int i=0;i<newHis.length;i++){
                    newHis[i] = hiss[i+1];
                }
            }else{
                newHis=hiss;
            }
            // Rejoins the kept names with "#" between them; the separator before the new name is
            // added only when something was kept, so an empty history stores just the name with no
            // leading "#".
            for(int i=0;i<newHis.length;i++){
                if(i!=0)savaHis.append("#");
                savaHis.append(newHis[i]);
            }
            if(savaHis.length()>0){savaHis.append("#");}
            savaHis.append(debtor);
            SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
            // commit writes synchronously, so the new value is stored before onClick goes on to
            // startActivity.
            sp.edit().putString(KEY_HISTORY,savaHis.toString()).commit();
        }
    }

    private String[] getHistory() {
        SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // A missing key yields the empty default, which the check below turns into an empty array.
        String his = sp.getString(KEY_HISTORY,"");
        String[] historys = new String[0];
        // The empty check is needed because splitting an empty string in Java returns one empty
        // element, which would fill a history slot with a blank entry.
        if(!his.isEmpty()){
            historys = his.split("#");
        }
        return historys;
    }
}
