/*
 * Mutable serializable state for one picked image: a local path, a remote path and an upload flag.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * 发布时选中的一张图片：本地路径、上传后的 OSS 地址、是否已上传。
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both paths start as "" and the flag starts false. setOssPath and setUploadSuccess are
	 * separate calls, so the caller must keep the flag and the remote path consistent.
	 */
	private String imagePath = "";
	private String ossPath = "";
	private boolean uploadSuccess;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getOssPath() {
		return ossPath;
	}

	public void setOssPath(String ossPath) {
		this.ossPath = ossPath;
	}

	public boolean isUploadSuccess() {
		return uploadSuccess;
	}

	public void setUploadSuccess(boolean uploadSuccess) {
		this.uploadSuccess = uploadSuccess;
	}
}
