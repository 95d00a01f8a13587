/*
 * Shows one category of debt orders, picked by the debt_type extra, in a pull-down list and opens
 * a tapped order's detail page in a web view. Refresh and load-more both call requestData, which
 * posts the current paging fields to the recommend-debt endpoint. The JSON array reply reaches
 * onSuccess, where flashType decides whether it replaces or extends the list. Three lists exist,
 * one per type, but only the one matching debt_type is filled and bound to the adapter. onResume
 * runs a refresh each time the screen comes back, so the list is rebuilt from the first page.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.HomeListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderList extends BaseActivity implements RequestManager.RequestListener,PullDownView.OnPullDownListener {

    //资源文件ID数组
    public int[] ids={R.id.tv_titlebar_left,R.id.order_listView};
    private ListView home_listView;
    private PullDownView mPullDownView;
    /**
     * One list per debt type; only the list matching debt_type is read or written, and the other
     * two stay empty for the life of the screen.
     */
    private List<HomeListViewInfo> List_zhui=null,List_shang=null,List_zhuan=null;
    private HomeListAdapter customListViewAdapter = null;
    /**
     * Create time of the last row shown, sent as last_time so the server can continue after it on
     * load-more; empty on refresh.
     */
    private String lastTime="";
    /**
     * This default is replaced in init by the intent extra before any request is sent.
     */
    private String debt_type="2";//1委托追债，2强执悬赏，3债权转让
    private String flashType="1";//刷新类型 1刷新 2加载更多
    /**
     * Level of the last row shown, sent together with lastTime as the load-more position; empty on
     * refresh.
     */
    private String level="";
    /**
     * Page number sent with each request; reset to 1 by onRefresh and raised only after a
     * successful load-more.
     */
    private int page=1;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_list);
        init();
    }

    // 初始化相关
    private void init() {

        // Every later branch calls debt_type.equals, so the extra must be present; a value other
        // than 1, 2 or 3 leaves the title unset and binds no adapter.
        debt_type=getIntent().getStringExtra("debt_type");
        if (debt_type.equals("1")){
            ((TextView) findView(R.id.tv_titlebar_title)).setText("委托追债");
        }else if (debt_type.equals("2")){
            ((TextView) findView(R.id.tv_titlebar_title)).setText("强执悬赏");
        }else if (debt_type.equals("3")){
            ((TextView) findView(R.id.tv_titlebar_title)).setText("债权转让");
        }
        mPullDownView= (PullDownView) findView(R.id.order_listView);
        mPullDownView.setOnPullDownListener(this);
        home_listView=mPullDownView.getListView();
        home_listView.setDivider(null);
        home_listView.setFocusable(false);
        home_listView.setOnItemClickListener(this);

        // All three lists are created before any adapter is built, so onMore and onSuccess can
        // call isEmpty and addAll on them without null checks.
        List_zhui = new ArrayList<HomeListViewInfo>();
        List_shang = new ArrayList<HomeListViewInfo>();
        List_zhuan = new ArrayList<HomeListViewInfo>();

        if (debt_type.equals("1")) {
            customListViewAdapter = new HomeListAdapter(this, List_zhui);
            home_listView.setAdapter(customListViewAdapter);
        }else if (debt_type.equals("2")) {
            customListViewAdapter = new HomeListAdapter(this, List_shang);
            home_listView.setAdapter(customListViewAdapter);
        }else if (debt_type.equals("3")){
            customListViewAdapter = new HomeListAdapter(this, List_zhuan);
            home_listView.setAdapter(customListViewAdapter);
        }

        mPullDownView.setAutoLoadMore(true,1);
        mPullDownView.showFooter();
        mPullDownView.finishLoadMore();
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only the first show, and reloads the first page.
        super.onResume();
        //请求网络数据
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Nothing happens for users who are not logged in.
        if (UserManager.checkLogin(this)){

            //跳转到债务详情
            Intent intent=new Intent(this, CustomWebViewActivity.class);
            //标识来自订单列表
            intent.putExtra("fromType", 1);

            // Type 1 details open only for lawyers, started for a result with request code 200;
            // other users get the tolawyer hint unless their user type is "1", in which case the
            // tap does nothing.
            if ("1".equals(debt_type)){
                if(UserManager.checkLawyer(this)){
                    // position is shifted down by one to index the data, so tapping position 1
                    // opens List_zhui.get(0).
                    intent.putExtra("order",List_zhui.get(position-1));
                    // The query string carries the debt id plus the current user's id and token,
                    // as in debtId=7&userId=3&token=abc after publishedDebtDetailUrl.
                    String url= ApiUrls.publishedDebtDetailUrl+"debtId="
                            +List_zhui.get(position-1).getDebt_id()+"&userId="+UserManager.getCurrentUser().getId()
                            +"&token="+UserManager.getCurrentUser().getToken();

                    intent.putExtra("url",url);
                    startActivityForResult(intent,200);
                }else {
                    if(!"1".equals(UserManager.getCurrentUser().getType())){
                        BaseToast.showText(this, R.string.tolawyer).show();
                    }
                }
            }else{
                if (debt_type.equals("2")) {

                    intent.putExtra("order",List_shang.get(position-1));
                    String url=ApiUrls.publishedDebtDetailUrl+"debtId="
                            +List_shang.get(position-1).getDebt_id()+"&userId="+UserManager.getCurrentUser().getId()
                            +"&token="+UserManager.getCurrentUser().getToken();
                    intent.putExtra("url",url);
                 } else if (debt_type.equals("3")) {
                    intent.putExtra("order",List_zhuan.get(position-1));
                    String url=ApiUrls.publishedDebtDetailUrl+"debtId="
                            +List_zhuan.get(position-1).getDebt_id()+"&userId="+UserManager.getCurrentUser().getId()
                            +"&token="+UserManager.getCurrentUser().getToken();
                    intent.putExtra("url",url);
                }
               // Types 2 and 3 skip the lawyer check and start the detail without waiting for a
               // result.
               startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor fields and setting page to 1 makes the request ask for the list from
        // the start.
        lastTime = "";
        flashType = "1";
        level="";
        page=1;
        requestData();
    }
    @Override
    public void onMore() {

        // The load-more position comes from the last row of the current type's list; with no rows
        // both fields fall back to empty, the same as a refresh.
        if (debt_type.equals("1")) {

            if (!List_zhui.isEmpty()) {
                lastTime = List_zhui.get(List_zhui.size() - 1).getDebt_create_time();
                level = List_zhui.get(List_zhui.size() - 1).getLevel();
            }else{
                lastTime="";
                level="";
            }
        }else if (debt_type.equals("2")) {

            if (!List_shang.isEmpty()) {
                lastTime = List_shang.get(List_shang.size() - 1).getDebt_create_time();
                level = List_shang.get(List_shang.size() - 1).getLevel();
            }else{
                lastTime="";
                level="";
            }
        }else if (debt_type.equals("3")) {

            if (!List_zhuan.isEmpty()) {
                lastTime = List_zhuan.get(List_zhuan.size() - 1).getDebt_create_time();
                level = List_zhuan.get(List_zhuan.size() - 1).getLevel();
            }else{
                lastTime="";
                level="";
            }
        }

        // Marks the request as load-more so onSuccess appends the reply instead of replacing the
        // list.
        flashType = "2";
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;

            default:
                break;
        }
    }

    private void requestData() {

        // After a refresh with type 2 the body is last_time "", flash_type "1", level "",
        // debt_type "2" and page "1"; page is sent as a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("last_time", lastTime);
            jsonObject.put("flash_type", flashType);
            jsonObject.put("level", level);
            jsonObject.put("debt_type", debt_type);
            jsonObject.put("page", ""+page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This activity is passed as the listener, so the reply comes back through onRequest, then
        // onSuccess or onError below.
        postJson(ApiUrls.recommendDebtUrl, jsonObject, this, 0);
    }


    @Override
    public void onRequest() {
        LoadingDialog.show(this, "数据获取中,请稍后...");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {

        LoadingDialog.dismiss();

        // Status is compared as the string "200"; any other value goes to the failure branch and
        // leaves the lists untouched.
        if ("200".equals(rInfo.getStatus())) {
            //如果进行了下拉动作
            if ("1".equals(flashType)) {

                if (debt_type.equals("1")) {

                    List_zhui.clear();
                    // The reply object is cast to JSONArray, so a successful response is expected
                    // to carry an array of orders.
                    List_zhui.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                    // The placeholder is added once; the list shows it whenever it has no rows.
                    if (List_zhui.isEmpty() && home_listView.getEmptyView() == null){
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View emptyView = inflater.inflate(R.layout.null_data, null);
                            ((ViewGroup) home_listView.getParent()).addView(
                                    emptyView);
                            home_listView.setEmptyView(emptyView);
                    }
                    // A fresh adapter is bound on each refresh, replacing the one built in init;
                    // load-more reuses it through notifyDataSetChanged.
                    customListViewAdapter = new HomeListAdapter(this, List_zhui);
                    home_listView.setAdapter(customListViewAdapter);

                } else if (debt_type.equals("2")) {

                    List_shang.clear();
                    List_shang.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                    if (List_shang.isEmpty() && home_listView.getEmptyView() == null){
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View emptyView = inflater.inflate(R.layout.null_data, null);
                            ((ViewGroup) home_listView.getParent()).addView(
                                    emptyView);
                            home_listView.setEmptyView(emptyView);
                    }
                    customListViewAdapter = new HomeListAdapter(this, List_shang);
                    home_listView.setAdapter(customListViewAdapter);

                } else if (debt_type.equals("3")) {

                    List_zhuan.clear();
                    List_zhuan.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                    if (List_zhuan.isEmpty() && home_listView.getEmptyView() == null){
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View emptyView = inflater.inflate(R.layout.null_data, null);
                            ((ViewGroup) home_listView.getParent()).addView(
                                    emptyView);
                            home_listView.setEmptyView(emptyView);
                    }
                    customListViewAdapter = new HomeListAdapter(this, List_zhuan);
                    home_listView.setAdapter(customListViewAdapter);
                }

                // The refresh indicator stays a second longer, without holding up the main thread.
                mPullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullDownView.finishRefresh();
                    }
                }, 1000);
            }else if ("2".equals(flashType)){//如果是加载更多

                if (debt_type.equals("1")) {
                    // Load-more appends the new page after the rows already shown.
                    List_zhui.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                }else if (debt_type.equals("2")) {
                    List_shang.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                }else if (debt_type.equals("3")){
                    List_zhuan.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
                }
                customListViewAdapter.notifyDataSetChanged();
                mPullDownView.finishLoadMore();
                // page rises only here, so after a refresh the first load-more still sends page 1,
                // together with the last row's time and level; after it succeeds, the next one
                // sends 2.
                page++;
            }
        }else{
            // On failure the indicator matching the request kind is closed so the pull view can
            // start another request.
            BaseToast.showText(this,rInfo.getMsg()).show();
            if ("1".equals(flashType)) {
                mPullDownView.finishRefresh();
            }else if ("2".equals(flashType)){
                mPullDownView.finishLoadMore();
            }
            customListViewAdapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onError(VolleyError error, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
        // flashType still holds the kind of the request that failed, so only that indicator is
        // closed.
        if ("1".equals(flashType)) {
            mPullDownView.finishRefresh();
        }else if ("2".equals(flashType)){
            mPullDownView.finishLoadMore();
        }
    }


}
