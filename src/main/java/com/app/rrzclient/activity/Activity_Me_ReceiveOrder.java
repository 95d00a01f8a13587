package com.app.rrzclient.activity;

import com.app.rrzclient.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的接单: the orders the user took that are not finished yet (Activity_Me_PublishOrder_Finished
 * shows the finished ones). It is the favourites list over another request: a row opens the detail
 * page, and the list is loaded again on every return.
 */
public class Activity_Me_ReceiveOrder extends Activity_Favourite {

	@Override
	protected String listUrl(JSONObject json) {
		try {
			json.put("debt_type", "");
			json.put("finish_flg", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ApiUrls.publicOrderDebtListUrl;
	}

	@Override
	protected int fromType() {
		return 0;
	}
}
