// Stand-in for the Aliyun OSS Android SDK 1.x AuthenticationType.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
