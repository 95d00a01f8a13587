/*
 * Mutable menu row holding a title, content, an icon resource id and a new-item flag.
 */
package com.app.rrzclient.bean;

/**
 * “我的”菜单的一行(本地构造)；imgId 为 -1 时无图标。
 */
public class MeListInfo {
	private String title;
	private String content;
	/**
	 * imgId defaults to 0, not -1, so an item built without setImgId is not in the no-icon state.
	 * hasNew defaults to false.
	 */
	private int imgId;
	private boolean hasNew;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
