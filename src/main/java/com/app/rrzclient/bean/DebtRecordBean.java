/*
 * Data holder with getters only. With no setters or constructor, its values cannot be assigned
 * through its own methods, and a getter returns null for any field never filled.
 */
package com.app.rrzclient.bean;

/**
 * 悬赏线索记录(reward_debt_record_list 的一行)。
 */
public class DebtRecordBean {
	/**
	 * All thirteen fields are Strings, including the amounts, the ratio and both times, so
	 * formatting and arithmetic fall to the caller.
	 */
	private String record_id;
	private String user_id;
	private String record_status;
	private String clue_type;
	private String property_value;
	private String clue_simple_content;
	private String clue_bond_amount;
	private String clue_comission_ratio;
	private String clue_amount;
	private String clue_pay_amount;
	private String pay_time;
	private String clue_special_agreement;
	private String last_time;

	public String getRecord_id() {
		return record_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getRecord_status() {
		return record_status;
	}

	public String getClue_type() {
		return clue_type;
	}

	public String getProperty_value() {
		return property_value;
	}

	public String getClue_simple_content() {
		return clue_simple_content;
	}

	public String getClue_bond_amount() {
		return clue_bond_amount;
	}

	public String getClue_comission_ratio() {
		return clue_comission_ratio;
	}

	public String getClue_amount() {
		return clue_amount;
	}

	public String getClue_pay_amount() {
		return clue_pay_amount;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getClue_special_agreement() {
		return clue_special_agreement;
	}

	public String getLast_time() {
		return last_time;
	}
}
