/*
 * Lists debt cases either near the device's location or matching search filters, in a pull-down
 * list that loads more as the user scrolls. The "from" intent extra picks the mode at creation:
 * search mode reads its filters from a bundle and requests at once, while nearby mode first asks
 * AMap for a location and only requests once province, city and district are all known. Every
 * request goes through requestData, and each page of replies is appended to listViewList. The
 * lastTime/flashType pair, plus page in search mode, form the paging cursor that onMore advances.
 * Location updates are stopped on pause and restarted on resume until a complete fix has been
 * received.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyOrderActivity extends BaseActivity implements RequestManager.RequestListener, PullDownView.OnPullDownListener{

    public int[] ids = {R.id.tv_titlebar_left, R.id.custom_listView};

    private PullDownView mPullDownView;
    private ListView home_listView;
    private List<HomeListViewInfo> listViewList = null;
    private HomeListAdapter customListViewAdapter = null;
    /**
     * Mode flag from the intent: 0 for nearby cases, 1 for search; it selects both the request
     * endpoint and the body.
     */
    private int from = 0;
    /**
     * Creation time of the last loaded item, sent as the paging cursor; empty on the first
     * request.
     */
    private String lastTime = "";
    private String flashType = "1";// 刷新类型,1:刷新最新项目,2:加载更多
    /**
     * Sent only in search mode and advanced only after a successful load-more reply.
     */
    private int page = 1;
	private String comission_price;
	private String debt_type;
	private String debt_price;
	private String debt_province;
	private String debt_city;
	private String debt_destrict;
	private String debtee_name;
	private String debter_name;

    private String province,city,district;//位置信息  
	/**
	 * Number of incomplete location fixes tolerated before the screen gives up and closes.
	 */
	private int retryCount = 5;
	private LocationManagerProxy mLocationManagerProxy;
	private MyLocationListener myLocationListenner;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fragmentManager, Bundle savedInstanceState) {
        setContentView(R.layout.search_nearby_order);
        init();
        initIntentAndRequestData();
    }

	private void initIntentAndRequestData() {
		LoadingDialog.show(this, "数据获取中,请稍后...");
		Intent it = getIntent();
		from = it.getIntExtra("from", 0); //0：附近案源、1:搜索
		if(from == 1){
			((TextView)findView(R.id.tv_titlebar_title)).setText("搜索案件");
			// The bundle is read without a null check, so search callers must supply it along with
			// these keys.
			Bundle bundle = it.getBundleExtra("bundle");
			debt_type = bundle.getString("search_type");
			debt_price = bundle.getString("creditaCount");
			comission_price = bundle.getString("commission");
			debtee_name = bundle.getString("et_search_creditor");
			debter_name = bundle.getString("et_search_debtor");
			debt_province = bundle.getString("proviceId");
			debt_city = bundle.getString("cityId");
			debt_destrict = bundle.getString("countyId");
			lastTime = "";
			flashType = "1";
			requestData();
		}else{
			((TextView)findView(R.id.tv_titlebar_title)).setText("附近案源");
			lastTime = "";
			flashType = "1";
			initLocation();
		}
	}

    private void init() {
    	myLocationListenner = new MyLocationListener();
        mPullDownView = (PullDownView) findView(R.id.custom_listView);
        mPullDownView.setOnPullDownListener(this);
        home_listView = mPullDownView.getListView();
        home_listView.setDivider(null);
        home_listView.setFocusable(false);
        home_listView.setOnItemClickListener(this);

        listViewList = new ArrayList<HomeListViewInfo>();
        customListViewAdapter = new HomeListAdapter(this, listViewList);
        home_listView.setAdapter(customListViewAdapter);
        // Turns on automatic loading of the next page at the end of the list, which calls onMore.
        mPullDownView.setAutoLoadMore(true, 1);
        mPullDownView.initHeader();
        mPullDownView.finishLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if(UserManager.checkLogin(this)){
	        Intent intent = new Intent(NearbyOrderActivity.this, CustomWebViewActivity.class);
	        // Positions are offset by one for the list header, so position 1 maps to listViewList
	        // index 0.
	        if(TextUtils.equals("1", listViewList.get(position - 1).getDebt_type())){
	        	// Cases of debt type "1" open only for users who pass the lawyer check; the others
	        	// get a toast only when their user type is not "1".
	        	if(UserManager.checkLawyer(this)){
			        intent.putExtra("order", listViewList.get(position - 1));
					// The detail page URL carries the debt id and the current user's id and token
					// as query parameters.
					String urlString = ApiUrls.publishedDebtDetailUrl + "debtId=" + listViewList.get(position - 1).getDebt_id()
							 +"&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken();
					intent.putExtra("url", urlString);
			        startActivityForResult(intent, 200);
	        	}else{
	        		if(!TextUtils.equals("1", UserManager.getCurrentUser().getType())){
						BaseToast.showText(this, R.string.tolawyer).show();
	        		}
	        	}
	        }else{
		        intent.putExtra("order", listViewList.get(position - 1));
				String urlString = ApiUrls.publishedDebtDetailUrl + "debtId=" + listViewList.get(position - 1).getDebt_id()
						 +"&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken();
				intent.putExtra("url", urlString);
		        // Only cases that are not type "1" are marked with fromType 1 for the detail
		        // screen.
		        intent.putExtra("fromType", 1);
		        startActivityForResult(intent, 200);
	        }
    	}

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	

    }
    
    /**
     * 请求网络数据
     */
    private void requestData() {
    	JSONObject jsonObject = new JSONObject();
    	if(from == 1){
    		try {
				jsonObject.put("last_time", lastTime);
	    		jsonObject.put("flash_type", flashType);
	    		jsonObject.put("debt_type", debt_type);
	    		jsonObject.put("debt_price", debt_price);
	    		jsonObject.put("comission_price", comission_price);
	    		jsonObject.put("debtee_name", debtee_name);
	    		jsonObject.put("debter_name", debter_name);
	    		jsonObject.put("debt_province", debt_province);
	    		jsonObject.put("debt_city", debt_city);
	    		jsonObject.put("debt_destrict", debt_destrict);
	    		jsonObject.put("page", ""+page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJson(ApiUrls.searchDebtUrl, jsonObject, this, 0);
    	}else{
    		try {
				jsonObject.put("last_time", lastTime);
				jsonObject.put("flash_type", flashType);
				// Nearby mode always queries debt type "1", using the province, city and district
				// from the last complete location fix.
				jsonObject.put("debt_type", "1");
				jsonObject.put("debt_province", province);
				jsonObject.put("debt_city", city);
				jsonObject.put("debt_destrict", district);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		postJson(ApiUrls.nearDebtListUrl, jsonObject, this, 0);
    	}

    }
      
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// Advances the cursor to the oldest loaded item's time and switches flashType to "2", so
		// the server returns the items after it; an empty list falls back to an empty cursor.
		if (!listViewList.isEmpty()) {
    		lastTime = listViewList.get(listViewList.size() - 1).getDebt_create_time();
    	} else {
    		lastTime = "";
    	}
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
        }
	}
	

	@Override
	public void onRequest() {
		
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		if("200".equals(rInfo.getStatus())){
			switch (actionId) {
			case 0:
				// Results are appended rather than replacing the list, because every request here
				// is a first load or a load-more.
				listViewList.addAll(CommonUtils.toObjectList((JSONArray)object, HomeListViewInfo.class));
				// When even the first page is empty, a placeholder view is inflated into the
				// list's parent and registered as its empty view.
				if (listViewList.isEmpty()) {
					
					View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
					((ViewGroup) home_listView.getParent()).addView(emptyView);
					home_listView.setEmptyView(emptyView);
				}
				customListViewAdapter.notifyDataSetChanged();
				// flashType "1" marks the first load and only ends the refresh; anything else is a
				// load-more that bumps page, so after one load-more page goes from 1 to 2.
				if("1".equals(flashType)){
					mPullDownView.finishRefresh();
				}else{
		        	page++;
	                mPullDownView.finishLoadMore();
	            }
				break;
			default:
				break;
			}

		}else{
            BaseToast.showText(this, rInfo.getMsg()).show();
			switch (actionId) {
			case 0:
		        mPullDownView.finishLoadMore();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		// Stops the load-more spinner so the list can trigger another attempt after a failed
		// request.
		customListViewAdapter.notifyDataSetChanged();
        mPullDownView.finishLoadMore();
        BaseToast.showText(NearbyOrderActivity.this, ErrorMessages.getMessage(error, NearbyOrderActivity.this)).show();

	}
	
	//获取位置信息
	class MyLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// With retryCount at 5, five incomplete fixes count it down to 0, and the sixth
			// callback then dismisses the dialog, shows a toast and finishes the activity.
			if(retryCount > 0){
				if(amapLocation.getProvince() == null && amapLocation.getCity() != null){//没有省份时用城市代替
					province = amapLocation.getCity();
				}else{
					province = amapLocation.getProvince();
				}
				city = amapLocation.getCity();
				district = amapLocation.getDistrict();
				LogUtil.log("location", "p="+province + "--c=" + city + "--d" + district);
				// A fix counts as complete only when all three names are non-blank; updates then
				// stop before the request, so only one request goes out.
				if(!CommonUtils.isBlank(city) && !CommonUtils.isBlank(province) && !CommonUtils.isBlank(district)){
					deactivate();
					requestData();
				}else{
					retryCount--;
				}
			}else{
				LoadingDialog.dismiss();
				BaseToast.showText(NearbyOrderActivity.this, "位置获取失败,请重新尝试").show();
				finish();
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

	}
	
	private void initLocation(){
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// GPS is turned off, so positions come only from the "lbs" network provider, with an
		// interval argument of 60*1000 = 60000 ms and a distance argument of 15.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, myLocationListenner);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates stopped by onPause start again while no complete fix has arrived.
		if (from == 0 && mLocationManagerProxy == null
				&& (CommonUtils.isBlank(city) || CommonUtils.isBlank(province) || CommonUtils.isBlank(district))) {
			initLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop on pause; onResume restarts them until a complete fix arrives.
		deactivate();
	}	
	
	/**
	 * 停止定位
	 */
	public void deactivate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(myLocationListenner);	
			mLocationManagerProxy.destroy();
		}	
		// Setting the proxy to null is what onResume checks to decide whether to restart location
		// updates.
		mLocationManagerProxy = null;

	}
	
	

}
