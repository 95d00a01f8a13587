/*
 * Getter-only purchase-interest entry holding the user id, nick, contact phone and name, message,
 * location and face_uri. All are strings that read as null when unset, and no setters are
 * declared.
 */
package com.app.rrzclient.bean;

/**
 * 债权转让的购买意向(order_transfer_record_list 的一行)。
 */
public class TransferBean {
	private String user_id;
	private String nick;
	private String transfer_telephone;
	private String transfer_contact;
	private String transfer_content;
	private String province;
	private String city;
	private String district;
	private String face_uri;

	public String getUser_id() {
		return user_id;
	}

	public String getNick() {
		return nick;
	}

	public String getTransfer_telephone() {
		return transfer_telephone;
	}

	public String getTransfer_contact() {
		return transfer_contact;
	}

	public String getTransfer_content() {
		return transfer_content;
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
}
