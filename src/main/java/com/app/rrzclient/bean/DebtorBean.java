/*
 * Mutable serializable record of one debtor: person and company identity, a phone number, and
 * three address slots that each hold a code, a brief and a detail. It is serialized inside a
 * CaseBean's debtor list, which is why it must stay Serializable.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * 债务人(委托发布时录入)，三个地址的 brief 为 "省#市#区"。
 */
public class DebtorBean implements Serializable {
	/**
	 * Keep this fixed for the same reason as in CaseBean, so stored drafts that hold debtors keep
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as "" instead of null, so a new debtor can be read, compared or
	 * concatenated without null checks. Only a setter given null brings null back.
	 */
	private String debter_name = "";
	private String debter_number = "";
	private String corporation_name = "";
	private String corporation_number = "";
	private String telephone = "";
	/**
	 * Slots 1 to 3 are separate fields, not a list, so a fourth slot would need three more fields
	 * and their accessors. The code, brief and detail of a slot are set independently, and nothing
	 * here checks that they agree.
	 */
	private String debter_address_code_1 = "";
	private String debter_address_brief_1 = "";
	private String debter_address_detail_1 = "";
	private String debter_address_code_2 = "";
	private String debter_address_brief_2 = "";
	private String debter_address_detail_2 = "";
	private String debter_address_code_3 = "";
	private String debter_address_brief_3 = "";
	private String debter_address_detail_3 = "";

	public String getDebter_name() {
		return debter_name;
	}

	public void setDebter_name(String debter_name) {
		this.debter_name = debter_name;
	}

	public String getDebter_number() {
		return debter_number;
	}

	public void setDebter_number(String debter_number) {
		this.debter_number = debter_number;
	}

	public String getCorporation_name() {
		return corporation_name;
	}

	public void setCorporation_name(String corporation_name) {
		this.corporation_name = corporation_name;
	}

	public String getCorporation_number() {
		return corporation_number;
	}

	public void setCorporation_number(String corporation_number) {
		this.corporation_number = corporation_number;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDebter_address_code_1() {
		return debter_address_code_1;
	}

	public void setDebter_address_code_1(String debter_address_code_1) {
		this.debter_address_code_1 = debter_address_code_1;
	}

	public String getDebter_address_brief_1() {
		return debter_address_brief_1;
	}

	public void setDebter_address_brief_1(String debter_address_brief_1) {
		this.debter_address_brief_1 = debter_address_brief_1;
	}

	public String getDebter_address_detail_1() {
		return debter_address_detail_1;
	}

	public void setDebter_address_detail_1(String debter_address_detail_1) {
		this.debter_address_detail_1 = debter_address_detail_1;
	}

	public String getDebter_address_code_2() {
		return debter_address_code_2;
	}

	public void setDebter_address_code_2(String debter_address_code_2) {
		this.debter_address_code_2 = debter_address_code_2;
	}

	public String getDebter_address_brief_2() {
		return debter_address_brief_2;
	}

	public void setDebter_address_brief_2(String debter_address_brief_2) {
		this.debter_address_brief_2 = debter_address_brief_2;
	}

	public String getDebter_address_detail_2() {
		return debter_address_detail_2;
	}

	public void setDebter_address_detail_2(String debter_address_detail_2) {
		this.debter_address_detail_2 = debter_address_detail_2;
	}

	public String getDebter_address_code_3() {
		return debter_address_code_3;
	}

	public void setDebter_address_code_3(String debter_address_code_3) {
		this.debter_address_code_3 = debter_address_code_3;
	}

	public String getDebter_address_brief_3() {
		return debter_address_brief_3;
	}

	public void setDebter_address_brief_3(String debter_address_brief_3) {
		this.debter_address_brief_3 = debter_address_brief_3;
	}

	public String getDebter_address_detail_3() {
		return debter_address_detail_3;
	}

	public void setDebter_address_detail_3(String debter_address_detail_3) {
		this.debter_address_detail_3 = debter_address_detail_3;
	}
}
