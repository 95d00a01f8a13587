// Stand-in for the Aliyun OSS Android SDK 1.x SaveCallback: the result of OSSData.uploadInBackground.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {

	public abstract void onSuccess(String objectKey);

	public abstract void onProgress(String objectKey, int byteCount, int totalSize);

	public abstract void onFailure(String objectKey, OSSException ossException);
}
