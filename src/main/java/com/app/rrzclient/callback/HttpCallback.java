/*
 * Callback pair through which an image upload hands back its result as an array of URLs.
 */
package com.app.rrzclient.callback;

/**
 * 图片上传结果(OssImageUploader)：成功时为各图片的地址；失败时多图为各图地址(失败的为"")，单图为 null。
 */
public interface HttpCallback {
	void onUploadSuccess(String[] urls);

	void onUploadFailure(String[] urls);
}
