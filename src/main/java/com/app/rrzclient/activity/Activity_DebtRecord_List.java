/*
 * Shows the clue records offered on one debt, given by the "debt_id" extra, in a pull-down list
 * that pages by a last_time cursor. onResume and the two write actions reload page one through
 * requestData; onMore appends the next page, and onSuccess adds the parsed records to the list the
 * adapter shows. The adapter reports row actions through DebtActionListener. Chat, contract
 * drafting, contract viewing and evaluation open other screens, while confirming a collection and
 * changing the commission post to the server and reload on success. All three posts share
 * onSuccess and onError, told apart by actionId.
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
import com.app.rrzclient.adapter.DebtRecordAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.callback.DebtActionListener;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.Validator;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Activity_DebtRecord_List
 * @PackageName: com.app.rrzclient.activity
 * @Description: 债务跟踪记录
 */
public class Activity_DebtRecord_List extends BaseActivity implements DebtActionListener,
		RequestManager.RequestListener, PullDownView.OnPullDownListener {

	/**
	 * The only view id onClick handles, the title bar back button.
	 */
	public int[] ids = { R.id.tv_titlebar_left };
	private PullDownView mPullDownView;
	private ListView lv_search_list;
	private DebtRecordAdapter adapter_debtRecord_list;
	private List<DebtRecordBean> drList = null;
	/**
	 * Paging cursor sent with every list request. It is empty for the first page (every reload)
	 * and taken from the last loaded record by onMore.
	 */
	private String last_time = "";
	/**
	 * The debt whose records are listed; it is sent with every list request and passed on to the
	 * evaluation screen.
	 */
	private String debt_id;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyerlist);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("已提供线索列表");
		debt_id = getIntent().getStringExtra("debt_id");
		// The list view lives inside the PullDownView, which calls onMore through the listener set
		// here.
		mPullDownView = (PullDownView) findView(R.id.lv_lawyer_list);
		mPullDownView.setOnPullDownListener(Activity_DebtRecord_List.this);
		lv_search_list = mPullDownView.getListView();
		lv_search_list.setDivider(null);
		lv_search_list.setFocusable(false);
		drList = new ArrayList<>();
		// The adapter is built on drList itself. The code later changes drList in place and then
		// calls notifyDataSetChanged, so the list must stay this same object.
		adapter_debtRecord_list = new DebtRecordAdapter(this,drList);
		adapter_debtRecord_list.setDebtRecordListener(this);
		lv_search_list.setAdapter(adapter_debtRecord_list);
		mPullDownView.setAutoLoadMore(true, 1);
		mPullDownView.initHeader();
		mPullDownView.hideFooter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page on every return to this screen, so changes made in the chat,
		// contract or evaluation screens show up.
		last_time = "";
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			Activity_DebtRecord_List.this.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 网络请求数据
	 */
	private void requestData() {
		// Dismissed in onSuccess or onError, whichever answers the request.
		LoadingDialog.show(this, "获取数据中，请稍后...");
		// A first-page request replaces the shown records; load-more appends to them.
		if (last_time.isEmpty() && drList != null && !drList.isEmpty()) {
			drList.clear();
			adapter_debtRecord_list.notifyDataSetChanged();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_id", debt_id);
			jsonObject.put("last_time", last_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// actionId 0 loads the list. 1 confirms a collection and 2 edits the commission, and both
		// reload the list from the first page on success.
		postJson(ApiUrls.rewardRecordListUrl, jsonObject, this, 0);
	}

	/**
	 * 请求开始
	 */
	@Override
	public void onRequest() {

	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// A non-200 answer only shows the server message, and the shown records stay as they were.
		if (rInfo.getStatus().equals("200")) {
			switch (actionId) {
			case 0:
				// The array is appended, not swapped in. After a reload, requestData has already
				// emptied drList; after onMore, the next page follows the loaded one.
				drList.addAll(CommonUtils.toObjectList((JSONArray) object,
						DebtRecordBean.class));
				// A ListView only shows an empty view that is in the layout, so it is attached to
				// the list's parent before setEmptyView, once.
				if (drList.isEmpty() && lv_search_list.getEmptyView() == null) {
					View view = LayoutInflater.from(this).inflate(R.layout.null_data, null);
					((ViewGroup) lv_search_list.getParent()).addView(view);
					lv_search_list.setEmptyView(view);
				}
				adapter_debtRecord_list.notifyDataSetChanged();
				// Ends the PullDownView's load-more state once the new rows are shown.
				mPullDownView.finishLoadMore();
				break;
			case 1:
				BaseToast.showText(this, rInfo.getMsg()).show();
				// Resetting the cursor makes requestData clear the list and fetch page one, so the
				// confirmed record shows its new state.
				last_time = "";
				requestData();
				break;
			case 2:
				BaseToast.showText(this, rInfo.getMsg()).show();
				last_time = "";
				requestData();
				break;
			default:
				break;
			}
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	/**
	 * 请求错误
	 */
	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG)
				.show();
		switch (actionId) {
		case 0:
			// Only the list request leaves the PullDownView loading; failures of the write actions
			// need just the toast.
			mPullDownView.finishLoadMore();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// Needs at least one loaded record; on an empty list drList.get(-1) throws
		// IndexOutOfBoundsException. The records after this cursor are appended to the list.
		last_time = drList.get(drList.size() - 1).getLast_time();
		requestData();
	}

	/**
	 * 联系方式
	 */
	@Override
	public void onContact(String userId) {
		// Opens chat with the user id the adapter passes for that row.
		Intent intent = new Intent(Activity_DebtRecord_List.this, Activity_Chat.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	@Override
	public void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount) {
	}

	@Override
	public void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount,String contract_special) {
		// The contract screen gets the record's id, ratio, bond amount and special terms as
		// extras.
		Intent intent = new Intent(Activity_DebtRecord_List.this,Activity_Debt_DealContract.class);
		intent.putExtra("record_id",recordId);
		intent.putExtra("contract_ratio",contract_ratio);
		intent.putExtra("clue_bond_amount",clue_bond_amount);
		intent.putExtra("contract_special",contract_special);
		Activity_DebtRecord_List.this.startActivity(intent);
	}

	/**
	 * 线索合同查看
	 */
	@Override
	public void onCheck_contract(String recordId) {
		Intent intent = new Intent();
		intent.setClass(this, CustomWebViewActivity.class);
		// The contract page is a web page, with the record id, current user id and token in its
		// query string. "recordId=" is appended straight to the base URL, so that URL must already
		// end in "?" or "&".
		String url = ApiUrls.rewardContractsDetailUrl+ "recordId=" + recordId + "&userId=" + UserManager.getInstance().getId()
				+ "&token=" + UserManager.getInstance().getToken();
		intent.putExtra("url", url);
		intent.putExtra("fromType", 0);
		startActivity(intent);
	}

	@Override
	public void onConfirm_Collection(final String recordId) {
		// Nothing is sent unless the positive button is pressed.
		new ActionAlertDialog(this).normal()
				.setTitle("确认收款")
				.setMessage("确认您已收到全部赏金?")
				.setNegativeButton("取消",null)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadingDialog.show(Activity_DebtRecord_List.this,getString(R.string.msg_info_commit));
						//提交
						JSONObject json = new JSONObject();
						try {
							json.put("clue_id", recordId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Action 1: on a "200" answer, onSuccess toasts and reloads from page one.
						postJson(ApiUrls.confirmClueReceivablesUrl, json, Activity_DebtRecord_List.this, 1);
					}
				}).show();

	}

	@Override
	public void onPayment(String recordId, String amount) {

	}

	@Override
	public void onEvaluation(String recordId) {
		// The evaluation screen gets both the debt id and the record id.
		Intent intent = new Intent(this,Activity_Evaluation.class);
		intent.putExtra("debt_id",debt_id);
		intent.putExtra("record_id",recordId);
		startActivity(intent);
	}

	/**
	 * 修改佣金比例
	 */
	@Override
	public void onChangeComission(final String recordId, String clue_comission_ratio, String clue_bond_amount) {
		// Input dialog prefilled with the row's current ratio and bond amount; its getters read
		// back what the user typed.
		final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).asInputDialog();
		actionAlertDialog.setTitle("修改赏金和托管赏金").setNegativeButton("取消", null)
				.setInputValues(clue_comission_ratio, clue_bond_amount)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure, each with its own
						// toast: blank ratio, ratio "0" or failing Validator.isValidRatio, blank
						// bond amount, then failing isValidBondAmount. A ratio of "0" is refused
						// even if the validator would accept it.
						if (CommonUtils.isBlank(actionAlertDialog.getCommissionRatio())) {
							BaseToast.showText(Activity_DebtRecord_List.this,
									getString(R.string.msg_null_commision_ratio)).show();
							return;
						} else {
							if ("0".equals(actionAlertDialog.getCommissionRatio()) || Validator.isValidRatio(actionAlertDialog.getCommissionRatio()) == false) {
								BaseToast.showText(Activity_DebtRecord_List.this,
										getString(R.string.msg_error_percent)).show();
								return;
							}else if (CommonUtils.isBlank(actionAlertDialog.getBondAmount())){
								BaseToast.showText(Activity_DebtRecord_List.this,
										getString(R.string.msg_null_tuoguan_commision)).show();
								return;
							}else if (Validator.isValidBondAmount(actionAlertDialog.getBondAmount()) == false){
								BaseToast.showText(Activity_DebtRecord_List.this,
										getString(R.string.msg_error_tuoguan_regex)).show();
								return;
							} else {
								LoadingDialog.show(Activity_DebtRecord_List.this,getString(R.string.msg_info_commit));
								//提交
								JSONObject json = new JSONObject();
								try {
									json.put("record_id", recordId);
									json.put("clue_bond_amount",actionAlertDialog.getBondAmount());
									json.put("clue_comission_ratio",actionAlertDialog.getCommissionRatio());

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Action 2 sends the record id, bond amount and ratio, and a "200"
								// answer reloads the list from page one.
								postJson(ApiUrls.editRewardClueUrl, json, Activity_DebtRecord_List.this, 2);

							}
						}
					}
				}).show();
	}

	/**
	 * 交易账户
	 */
	@Override
	public void onDeal_acount(DebtRecordBean record) {
	}



}
