/*
 * Turns one click message from a web page into an action name plus a fixed set of fields. The
 * handler tests the action with the isXxx method for each known name and reads the fields it
 * needs. The constructor fills every field whatever the action, so a field the action does not
 * send holds its default: 0 for index, "" for strings, and an empty image list.
 */
package com.app.rrzclient.bean;

import com.app.rrzclient.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页通过 JsBridge 发来的一次点击：action 为动作名(与下面各 isXxx 同名，如 "image"、"setTitle")，
 * values 为该动作带的数据(JSON 键与字段同名)。
 */
public class JsClickInfo {
	private String action;
	private int index;
	private ArrayList<String> imageData = new ArrayList<String>();
	private String title;
	private String publisherId;
	private String commissionRatio;
	private String bondAmount;
	private String debtRecordId;
	private String bondAcount;
	private String commissionAcountRatio;
	private String commissionAcount;
	private String realName;
	private String phone;
	private String buyInterest;
	private String reason;
	private String recordId;
	private ArrayList<UserBean> unBond = new ArrayList<UserBean>();

	/**
	 * values must be non-null, or the first optInt call throws NullPointerException. action may be
	 * null, in which case every isXxx returns false.
	 */
	public JsClickInfo(String action, JSONObject values) {
		this.action = action;
		// The opt getters never throw on a missing key: optInt gives 0 and optString gives "". For
		// example, a message without "title" leaves title as "".
		index = values.optInt("index");
		JSONArray images = values.optJSONArray("imageData");
		// The null check sits in the loop condition, so a missing or non-array imageData leaves
		// the list empty. optString(i) turns non-string elements into text, so ["a", 3] gives "a"
		// and "3".
		for (int i = 0; images != null && i < images.length(); i++) {
			imageData.add(images.optString(i));
		}
		title = values.optString("title");
		publisherId = values.optString("publisherId");
		commissionRatio = values.optString("commissionRatio");
		bondAmount = values.optString("bondAmount");
		debtRecordId = values.optString("debtRecordId");
		bondAcount = values.optString("bondAcount");
		commissionAcountRatio = values.optString("commissionAcountRatio");
		commissionAcount = values.optString("commissionAcount");
		realName = values.optString("realName");
		phone = values.optString("phone");
		buyInterest = values.optString("buyInterest");
		reason = values.optString("reason");
		recordId = values.optString("recordId");
		// optJSONArray returns null when unBond is absent or is not an array, and that null is
		// passed on to toObjectList.
		unBond.addAll(CommonUtils.toObjectList(values.optJSONArray("unBond"), UserBean.class));
	}

	/**
	 * Each check is an exact, case-sensitive equals against a distinct constant, so at most one
	 * isXxx is true. Calling equals on the literal keeps a null action from throwing. Edit a
	 * constant only together with the page that sends it.
	 */
	public boolean isDebt_contact() {
		return "debt_contact".equals(action);
	}

	/**
	 * Example: action "image" with values {"index":2,"imageData":["x","y"]} gives isImage true,
	 * getIndex 2, two image strings and getTitle "".
	 */
	public boolean isImage() {
		return "image".equals(action);
	}

	public boolean isSetTitle() {
		return "setTitle".equals(action);
	}

	public boolean isVisit_protocol() {
		return "visit_protocol".equals(action);
	}

	public boolean isContact_publisher() {
		return "contact_publisher".equals(action);
	}

	public boolean isReward_debt_deposit() {
		return "reward_debt_deposit".equals(action);
	}

	public boolean isReward_debt_provide() {
		return "reward_debt_provide".equals(action);
	}

	public boolean isEntrust_debt_enter_lawyers() {
		return "entrust_debt_enter_lawyers".equals(action);
	}

	public boolean isEntrust_debt_cancle() {
		return "entrust_debt_cancle".equals(action);
	}

	public boolean isEvaluation_info() {
		return "evaluation_info".equals(action);
	}

	public boolean isReport_debt() {
		return "report_debt".equals(action);
	}

	public boolean isEntrust_debt_add_deposit_commission() {
		return "entrust_debt_add_deposit_commission".equals(action);
	}

	public boolean isEntrust_debt_add_commission() {
		return "entrust_debt_add_commission".equals(action);
	}

	public boolean isEntrust_debt_pay_commission() {
		return "entrust_debt_pay_commission".equals(action);
	}

	/**
	 * Because the match is exact, "reward_debt_visit_record" makes this false and only
	 * isReward_debt_visit_record true.
	 */
	public boolean isReward_debt_visit_record_process() {
		return "reward_debt_visit_record_process".equals(action);
	}

	public boolean isTransfer_debt_order() {
		return "transfer_debt_order".equals(action);
	}

	public boolean isTransfer_debt_recommend_lawyer() {
		return "transfer_debt_recommend_lawyer".equals(action);
	}

	public boolean isTransfer_debt_end() {
		return "transfer_debt_end".equals(action);
	}

	public boolean isTransfer_debt_buy_interest() {
		return "transfer_debt_buy_interest".equals(action);
	}

	public boolean isTransfer_debt_visit_buy_interest() {
		return "transfer_debt_visit_buy_interest".equals(action);
	}

	public boolean isConfirm_entrust_lawyer() {
		return "confirm_entrust_lawyer".equals(action);
	}

	public boolean isEntrust_debt_order() {
		return "entrust_debt_order".equals(action);
	}

	public boolean isReward_debt_visit_record() {
		return "reward_debt_visit_record".equals(action);
	}

	public boolean isReward_debt_pay() {
		return "reward_debt_pay".equals(action);
	}

	public boolean isReward_debt_end() {
		return "reward_debt_end".equals(action);
	}

	public boolean isReward_debt_unbond() {
		return "reward_debt_unbond".equals(action);
	}

	public boolean isEntrust_debt_application_remittance() {
		return "entrust_debt_application_remittance".equals(action);
	}

	public boolean isEntrust_debt_records() {
		return "entrust_debt_records".equals(action);
	}

	public boolean isEntrust_debt_comfirm_commission() {
		return "entrust_debt_comfirm_commission".equals(action);
	}

	public boolean isReward_debt_cancle() {
		return "reward_debt_cancle".equals(action);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes this object. getUnBond
	 * does the same.
	 */
	public ArrayList<String> getImageData() {
		return imageData;
	}

	public String getTitle() {
		return title;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public String getCommissionRatio() {
		return commissionRatio;
	}

	public String getBondAmount() {
		return bondAmount;
	}

	public String getDebtRecordId() {
		return debtRecordId;
	}

	public String getBondAcount() {
		return bondAcount;
	}

	public String getCommissionAcountRatio() {
		return commissionAcountRatio;
	}

	public String getCommissionAcount() {
		return commissionAcount;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhone() {
		return phone;
	}

	public String getBuyInterest() {
		return buyInterest;
	}

	public String getReason() {
		return reason;
	}

	public String getRecordId() {
		return recordId;
	}

	public List<UserBean> getUnBond() {
		return unBond;
	}
}
