/*
 * Serializable so that a row can travel in an Intent extra. Only debt_id can be changed through a
 * setter. The other fields, all strings including price, ratio and create time, are read-only
 * here.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * 债权(订单)列表的一行；作为 "order" 传给详情页。
 */
public class HomeListViewInfo implements Serializable {
	/**
	 * Changing this id breaks reading instances that were serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String debt_id;
	private String debt_type;
	private String debt_price;
	private String debt_commission_ratio;
	private String debt_province;
	private String debt_city;
	private String debt_destrict;
	private String debt_create_time;
	private String level;

	public String getDebt_id() {
		return debt_id;
	}

	public void setDebt_id(String debt_id) {
		this.debt_id = debt_id;
	}

	public String getDebt_type() {
		return debt_type;
	}

	public String getDebt_price() {
		return debt_price;
	}

	public String getDebt_commission_ratio() {
		return debt_commission_ratio;
	}

	public String getDebt_province() {
		return debt_province;
	}

	public String getDebt_city() {
		return debt_city;
	}

	public String getDebt_destrict() {
		return debt_destrict;
	}

	public String getDebt_create_time() {
		return debt_create_time;
	}

	public String getLevel() {
		return level;
	}
}
