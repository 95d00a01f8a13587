// Stand-in for the Aliyun OSS Android SDK 1.x OSSService: keeps the configuration the app sets
// and hands out buckets and data objects; uploads (see OSSData) are stored in a local folder.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {

	private Context context;
	private String hostId;
	private AccessControlList acl;
	private AuthenticationType authenticationType;
	private TokenGenerator tokenGenerator;
	private ClientConfiguration clientConfiguration;
	/** Difference between the server's standard time and the device clock. */
	private long timeOffsetMillis;

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.tokenGenerator = tokenGenerator;
	}

	public TokenGenerator getTokenGenerator() {
		return tokenGenerator;
	}

	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + timeOffsetMillis;
	}

	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(this, bucket, objectKey);
	}
}
