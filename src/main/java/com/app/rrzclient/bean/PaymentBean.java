/*
 * Getter-only repayment entry: date, amount and both party names, all strings that read as null
 * when unset.
 */
package com.app.rrzclient.bean;

/**
 * 申报回款记录(declare_payment_list 的一行)。
 */
public class PaymentBean {
	private String receive_date;
	private String receive_amount;
	private String receive_name;
	private String pay_name;

	public String getReceive_date() {
		return receive_date;
	}

	public String getReceive_amount() {
		return receive_amount;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public String getPay_name() {
		return pay_name;
	}
}
