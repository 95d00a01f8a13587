/*
 * Mutable header fields of an API response, all kept as strings.
 */
package com.app.rrzclient.bean;

/**
 * 接口返回的公共部分：status("200" 为成功)、code、msg、timestamp；数据 value 另行传递。
 */
public class ResponseInfo {
	/**
	 * status is a String, so test success as text, for example "200".equals(status), not as a
	 * number.
	 */
	private String status;
	private String code;
	private String msg;
	private String timestamp;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * timestamp has a setter but no getter, so it cannot be read back through this class.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
