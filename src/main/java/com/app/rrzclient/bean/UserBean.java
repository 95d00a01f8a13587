/*
 * Serializable profile of the current user, covering id, token and type, account status, personal
 * data, lawyer firm details, company details and the im_usr/im_pwd pair. Only nick, face_uri,
 * auth, pay_status, im_usr and im_pwd have setters, so those are the only values that can be
 * changed on a loaded profile.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * 当前用户资料；由 user_detail、注册、登录等接口的 value 按字段名(JSON 键)填充，随 Bundle 传递、本地保存。
 */
public class UserBean implements Serializable {
	/**
	 * Keep this fixed so a saved profile still deserializes after compatible field changes. A new
	 * value makes stored profiles unreadable with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String that starts null, including id, level and gender. Compare values as
	 * text, and expect null for anything the source did not supply.
	 */
	private String id;
	private String token;
	private String type;
	private String nick;
	private String face_uri;
	private String level;
	private String auth;
	private String pay_status;
	private String phone;
	private String email;
	private String name;
	private String gender;
	private String nation;
	private String id_number;
	private String lawyer_firm;
	private String lawyer_num;
	private String lawyer_firm_leader;
	/**
	 * Province, city and district appear twice, once as display text and once as _code fields. The
	 * two groups are filled independently, and nothing here keeps them consistent.
	 */
	private String lawyer_firm_province;
	private String lawyer_firm_city;
	private String lawyer_firm_district;
	private String lawyer_firm_province_code;
	private String lawyer_firm_city_code;
	private String lawyer_firm_district_code;
	private String lawyer_detail_address;
	private String corporation_organization_num;
	private String corporation_real_name;
	private String corporation_identify_num;
	private String failure_reason;
	/**
	 * Both have setters, so they can be filled after the rest of the profile has been loaded.
	 */
	private String im_usr;
	private String im_pwd;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFace_uri() {
		return face_uri;
	}

	public void setFace_uri(String face_uri) {
		this.face_uri = face_uri;
	}

	public String getLevel() {
		return level;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getNation() {
		return nation;
	}

	public String getId_number() {
		return id_number;
	}

	public String getLawyer_firm() {
		return lawyer_firm;
	}

	public String getLawyer_num() {
		return lawyer_num;
	}

	public String getLawyer_firm_leader() {
		return lawyer_firm_leader;
	}

	public String getLawyer_firm_province() {
		return lawyer_firm_province;
	}

	public String getLawyer_firm_city() {
		return lawyer_firm_city;
	}

	public String getLawyer_firm_district() {
		return lawyer_firm_district;
	}

	public String getLawyer_firm_province_code() {
		return lawyer_firm_province_code;
	}

	public String getLawyer_firm_city_code() {
		return lawyer_firm_city_code;
	}

	public String getLawyer_firm_district_code() {
		return lawyer_firm_district_code;
	}

	public String getLawyer_detail_address() {
		return lawyer_detail_address;
	}

	public String getCorporation_organization_num() {
		return corporation_organization_num;
	}

	public String getCorporation_real_name() {
		return corporation_real_name;
	}

	public String getCorporation_identify_num() {
		return corporation_identify_num;
	}

	public String getFailure_reason() {
		return failure_reason;
	}

	public String getIm_usr() {
		return im_usr;
	}

	public void setIm_usr(String im_usr) {
		this.im_usr = im_usr;
	}

	public String getIm_pwd() {
		return im_pwd;
	}

	public void setIm_pwd(String im_pwd) {
		this.im_pwd = im_pwd;
	}
}
