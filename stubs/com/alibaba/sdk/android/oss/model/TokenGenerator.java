// Stand-in for the Aliyun OSS Android SDK 1.x TokenGenerator: returns the signature of an upload
// (the app asks its server); "" means no signature.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

	String generateToken(String method, String md5, String type, String date, String ossHeaders,
			String resource);
}
