/*
 * Lists the repayments declared for the debt named by the debt_id extra and links to the form that
 * adds one. Every onResume clears the list and reloads it from the declare-payment-list endpoint,
 * so a record added on the add screen shows up on return. The pull-down view only hosts the list:
 * its refresh and load-more callbacks are empty and its footer is hidden.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.PaymentListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.PaymentBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Payment_List extends BaseActivity implements RequestManager.RequestListener,PullDownView.OnPullDownListener{
    private PullDownView mPullDownView;
    private String debt_id;
    private ListView lv_search_list;
    private PaymentListAdapter adapter_payment_list;                 // 回款列表适配器
    private List<PaymentBean> paymentList=null; //回款列表数据集
    //资源文件ID数组
    public int[] ids={R.id.tv_titlebar_left,R.id.tv_titlebar_right};

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_list);
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, including the first show and coming back from the add
        // form.
        requestData();
    }

    // 初始化
    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("申报回款记录");
        debt_id=getIntent().getStringExtra("debt_id");
        mPullDownView= (PullDownView) findView(R.id.lv_lawyer_list);
        mPullDownView.setOnPullDownListener(this);
        lv_search_list=mPullDownView.getListView();
        lv_search_list.setDivider(null);
        lv_search_list.setFocusable(false);
        paymentList=new ArrayList<>();
        adapter_payment_list=new PaymentListAdapter(this,paymentList);
        lv_search_list.setAdapter(adapter_payment_list);
        mPullDownView.setAutoLoadMore(true,1);
        // With the footer hidden and onMore empty, the list holds only what one request returns.
        mPullDownView.hideFooter();
        mPullDownView.finishLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_titlebar_left:
                onBackPressed();
                break;
            case R.id.tv_titlebar_right:
                // The add form gets the same debt_id so the new record belongs to this debt.
                Intent intent=new Intent(this,Activity_Payment_Add.class);
                intent.putExtra("debt_id",debt_id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 申报回款列表
     */
    private void requestData(){
        // Clearing first makes the reload replace the rows rather than add a second copy;
        // notifying removes the old rows from view while the request runs.
        if (paymentList!=null&&!paymentList.isEmpty()){
            paymentList.clear();
            adapter_payment_list.notifyDataSetChanged();
        }

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("debt_id",debt_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(ApiUrls.declarePaymentListUrl, jsonObject, this, 0);
    }

    @Override
    public void onRequest() {
        LoadingDialog.show(this, "正在获取回款记录，请稍后...");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        if (rInfo.getStatus().equals("200")) {
            // The reply is appended to the list emptied in requestData, so it ends up holding only
            // this response.
            paymentList.addAll(CommonUtils.toObjectList((JSONArray) object, PaymentBean.class));
            // The placeholder is added once; the list shows it whenever it has no rows.
            if (paymentList.isEmpty() && lv_search_list.getEmptyView() == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View emptyView = inflater.inflate(R.layout.null_data, null);
                ((ViewGroup) lv_search_list.getParent()).addView(
                        emptyView);
                lv_search_list.setEmptyView(emptyView);
            }
            adapter_payment_list.notifyDataSetChanged();
        } else {
            BaseToast.showText(this, rInfo.getMsg()).show();
        }
        // Called on both success and failure, so the load-more state is always closed.
        mPullDownView.finishLoadMore();
    }


    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
        mPullDownView.finishLoadMore();
    }

    /**
     * Left empty, so a pull-down does not reload; fresh data comes only from onResume.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {

    }
}
