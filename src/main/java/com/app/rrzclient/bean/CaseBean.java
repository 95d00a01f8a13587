/*
 * Mutable serializable draft made of a debtor list plus plain text fields for the debt, judgment,
 * lawyer, commission, bond and term. Every accessor reads or writes a field directly, with no
 * checks, so the whole draft round-trips as one serialized object.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 委托发布的草稿(CacheUtils 保存/恢复)。
 */
public class CaseBean implements Serializable {
	/**
	 * Keep this fixed so a draft serialized earlier still reads back after compatible field
	 * changes. Changing it makes saved drafts fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The list starts empty, so a new draft has no debtors instead of a null list. DebtorBean must
	 * stay Serializable, or writing a draft that holds debtors throws NotSerializableException.
	 */
	private List<DebtorBean> debtorBeans = new ArrayList<DebtorBean>();
	/**
	 * Every field below is a String that starts null, so amounts, ratios and counts keep whatever
	 * text was stored. Converting or validating them is up to the caller.
	 */
	private String debt_category;
	/**
	 * debt_category_code is set apart from debt_category, and appoint_lawyer_code apart from
	 * appoint_lawyer. Nothing here keeps each pair in step.
	 */
	private String debt_category_code;
	private String debt_category_extra;
	private String debt_price;
	private String debt_principal;
	private String debt_derivative;
	private String debt_time;
	private String judgment_court;
	private String judgment_number;
	private String claim;
	private String appoint_lawyer;
	private String appoint_lawyer_code;
	private String debt_commission_ratio;
	private String debt_commission;
	private String debt_bond;
	private String debt_bond_ratio;
	private String fulfil_term;
	private String fulfil_term_number;

	public List<DebtorBean> getDebtorBeans() {
		return debtorBeans;
	}

	/**
	 * Stores the given list itself, not a copy. Later changes to that list show up in the draft,
	 * and passing null makes getDebtorBeans return null.
	 */
	public void setDebtorBeans(List<DebtorBean> debtorBeans) {
		this.debtorBeans = debtorBeans;
	}

	public String getDebt_category() {
		return debt_category;
	}

	public void setDebt_category(String debt_category) {
		this.debt_category = debt_category;
	}

	public String getDebt_category_code() {
		return debt_category_code;
	}

	public void setDebt_category_code(String debt_category_code) {
		this.debt_category_code = debt_category_code;
	}

	public String getDebt_category_extra() {
		return debt_category_extra;
	}

	public void setDebt_category_extra(String debt_category_extra) {
		this.debt_category_extra = debt_category_extra;
	}

	public String getDebt_price() {
		return debt_price;
	}

	public void setDebt_price(String debt_price) {
		this.debt_price = debt_price;
	}

	public String getDebt_principal() {
		return debt_principal;
	}

	public void setDebt_principal(String debt_principal) {
		this.debt_principal = debt_principal;
	}

	public String getDebt_derivative() {
		return debt_derivative;
	}

	public void setDebt_derivative(String debt_derivative) {
		this.debt_derivative = debt_derivative;
	}

	public String getDebt_time() {
		return debt_time;
	}

	public void setDebt_time(String debt_time) {
		this.debt_time = debt_time;
	}

	public String getJudgment_court() {
		return judgment_court;
	}

	public void setJudgment_court(String judgment_court) {
		this.judgment_court = judgment_court;
	}

	public String getJudgment_number() {
		return judgment_number;
	}

	public void setJudgment_number(String judgment_number) {
		this.judgment_number = judgment_number;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getAppoint_lawyer() {
		return appoint_lawyer;
	}

	public void setAppoint_lawyer(String appoint_lawyer) {
		this.appoint_lawyer = appoint_lawyer;
	}

	public String getAppoint_lawyer_code() {
		return appoint_lawyer_code;
	}

	public void setAppoint_lawyer_code(String appoint_lawyer_code) {
		this.appoint_lawyer_code = appoint_lawyer_code;
	}

	public String getDebt_commission_ratio() {
		return debt_commission_ratio;
	}

	public void setDebt_commission_ratio(String debt_commission_ratio) {
		this.debt_commission_ratio = debt_commission_ratio;
	}

	public String getDebt_commission() {
		return debt_commission;
	}

	public void setDebt_commission(String debt_commission) {
		this.debt_commission = debt_commission;
	}

	public String getDebt_bond() {
		return debt_bond;
	}

	public void setDebt_bond(String debt_bond) {
		this.debt_bond = debt_bond;
	}

	public String getDebt_bond_ratio() {
		return debt_bond_ratio;
	}

	public void setDebt_bond_ratio(String debt_bond_ratio) {
		this.debt_bond_ratio = debt_bond_ratio;
	}

	public String getFulfil_term() {
		return fulfil_term;
	}

	public void setFulfil_term(String fulfil_term) {
		this.fulfil_term = fulfil_term;
	}

	public String getFulfil_term_number() {
		return fulfil_term_number;
	}

	public void setFulfil_term_number(String fulfil_term_number) {
		this.fulfil_term_number = fulfil_term_number;
	}
}
