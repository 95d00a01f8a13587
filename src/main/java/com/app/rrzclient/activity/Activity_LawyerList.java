/*
 * Shows the recommended-lawyer list page by page and opens a chat with a tapped lawyer.
 * requestData posts the paging state held in lastTime, level and flashType, and onSuccess appends
 * each returned page to lawyerList, which the LawyerListAdapter reads. The first request goes out
 * from init with flashType "1" and an empty cursor. Each onMore switches flashType to "2", moves
 * the cursor to the last lawyer shown and requests again. Success and error both call
 * finishLoadMore on the PullDownView.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.LawyerListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.LawyerInfo;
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

public class Activity_LawyerList extends BaseActivity implements RequestManager.RequestListener, PullDownView.OnPullDownListener {

	/**
	 * Holds the title-bar back view id, the only id onClick acts on.
	 */
	public int[] ids = {R.id.tv_titlebar_left};

    private ListView lv_search_list;
    private LawyerListAdapter adapter_lawyerList;
    private List<LawyerInfo> lawyerList = null;
    private PullDownView mPullDownView;
    /**
     * lastTime, level and flashType are the request's paging fields; they start as an empty cursor
     * with flash type "1", and only onMore rewrites them.
     */
    private String lastTime = "";
    private String level = "";
    private String flashType = "1";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_lawyerlist);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("蓝桥律师联盟");
        mPullDownView = (PullDownView) findView(R.id.lv_lawyer_list);
        mPullDownView.setOnPullDownListener(this);
        lv_search_list = mPullDownView.getListView();
        lv_search_list.setDivider(null);
        lv_search_list.setFocusable(false);
        // Item taps are handled by this activity's onItemClick.
        lv_search_list.setOnItemClickListener(this);
        lawyerList = new ArrayList<LawyerInfo>();
        adapter_lawyerList = new LawyerListAdapter(this, lawyerList);
        lv_search_list.setAdapter(adapter_lawyerList);
        // Auto load-more is on and the header is hidden; of the two pull callbacks only onMore
        // does any work, fetching the next page.
        mPullDownView.setAutoLoadMore(true, 1);
        mPullDownView.hideHeader();
        mPullDownView.finishLoadMore();
        requestData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are read at position-1, so ListView position 1 maps to lawyerList element 0.
        // Because of the short-circuit, the user id is checked only after UserManager.checkLogin
        // passes, and a blank id opens nothing.
        if (UserManager.checkLogin(this)&&!CommonUtils.isBlank(lawyerList.get(position-1).getUser_id())) {
            Intent intent = new Intent(this, Activity_Chat.class);
            intent.putExtra("userId", lawyerList.get(position-1).getUser_id());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void requestData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("last_time", lastTime);
            // flash_type stays "1" until the first onMore and is "2" for every request after that.
            jsonObject.put("flash_type", flashType);
            jsonObject.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(ApiUrls.recommendLawyerListUrl, jsonObject, this, 0);

    }

    @Override
    public void onRequest() {
        LoadingDialog.show(this, "正在获取律师信息，请稍后...");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        if (rInfo.getStatus().equals("200")) {
            // Pages accumulate: each response is appended, so the last element is where onMore
            // takes the next cursor from.
            lawyerList.addAll(CommonUtils.toObjectList((JSONArray) object, LawyerInfo.class));
            // After appending, the list can be empty only if no response has returned any lawyer
            // yet, so the placeholder appears only in that case.
            if (lawyerList.isEmpty()) {
                View v = LayoutInflater.from(this).inflate(R.layout.null_data, null);
                ViewGroup vg = (ViewGroup) lv_search_list.getParent();
                vg.addView(v);
                lv_search_list.setEmptyView(v);
            }
            adapter_lawyerList.notifyDataSetChanged();
        } else
            BaseToast.showText(this, rInfo.getMsg()).show();
        // Runs for a "200" reply and for any other status alike, closing the load-more state
        // either way, just as onError does.
        mPullDownView.finishLoadMore();
    }

    @Override
    public void onError(VolleyError err, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(err, this), Toast.LENGTH_LONG).show();
        mPullDownView.finishLoadMore();
    }

	@Override
	public void onRefresh() {}

	@Override
	public void onMore() {
		// From this point every request asks for a following page, including after a failed one.
		flashType = "2";
        // Cursor for the next page: update time and level of the last lawyer shown, sent as
        // last_time and level. With no lawyer shown both are empty, which asks for the first page.
        if (!lawyerList.isEmpty()) {
            lastTime = lawyerList.get(lawyerList.size()-1).getUpdate_time();
            level = lawyerList.get(lawyerList.size()-1).getLevel();
        }
        requestData();
	}

}
