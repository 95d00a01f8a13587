/*
 * Getter-only pair of strings for one carousel image, both null until filled.
 */
package com.app.rrzclient.bean;

/**
 * 首页轮播图：path 为图片地址，uri 为点击打开的页面(已带 ?)。
 */
public class HomeImageViewInfo {
	private String path;
	private String uri;

	public String getPath() {
		return path;
	}

	public String getUri() {
		return uri;
	}
}
