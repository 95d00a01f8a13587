/*
 * Getter-only lawyer row. All fourteen fields are strings, including evaluation, level and both
 * ratios, so parsing belongs to the caller.
 */
package com.app.rrzclient.bean;

/**
 * 律师(律师列表、抢单律师列表的一行)。
 */
public class LawyerInfo {
	private String user_id;
	private String user_name;
	private String evaluation;
	private String law_firm;
	private String province;
	private String city;
	private String district;
	private String face_uri;
	private String update_time;
	private String level;
	/**
	 * record_id and the three lawyer_ fields sit beside the profile fields. Any field that is
	 * never filled reads as null.
	 */
	private String record_id;
	private String lawyer_commission_ratio;
	private String lawyer_bond_ratio;
	private String lawyer_reason;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public String getLaw_firm() {
		return law_firm;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getFace_uri() {
		return face_uri;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getLevel() {
		return level;
	}

	public String getRecord_id() {
		return record_id;
	}

	public String getLawyer_commission_ratio() {
		return lawyer_commission_ratio;
	}

	public String getLawyer_bond_ratio() {
		return lawyer_bond_ratio;
	}

	public String getLawyer_reason() {
		return lawyer_reason;
	}
}
