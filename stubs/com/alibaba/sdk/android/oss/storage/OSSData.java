// Stand-in for the Aliyun OSS Android SDK 1.x OSSData: uploadInBackground asks the TokenGenerator
// for a signature of the upload and, when it gets one, stores the bytes as <bucket>/<key> in a local
// folder (system property "ossDir", default <java.io.tmpdir>/rrz-oss). Uploads run one after another
// on a background thread, and the callback is called there.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSData {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "oss-upload");
		thread.setDaemon(true);
		return thread;
	});

	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private byte[] data;
	private String contentType;

	public OSSData(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public void uploadInBackground(final SaveCallback callback) {
		executor.execute(() -> upload(callback));
	}

	private void upload(SaveCallback callback) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date(service.currentTimeMillis()));
		String resource = "/" + bucket.getName() + "/" + objectKey;
		String token = service.getTokenGenerator().generateToken("PUT", "", contentType, date, "", resource);
		if (token == null || token.isEmpty()) {
			callback.onFailure(objectKey, new OSSException("no signature for " + resource, null));
			return;
		}
		File file = new File(System.getProperty("ossDir",
				new File(System.getProperty("java.io.tmpdir"), "rrz-oss").getPath()), bucket.getName() + "/" + objectKey);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			callback.onFailure(objectKey, new OSSException("cannot store " + resource, e));
			return;
		}
		callback.onProgress(objectKey, data.length, data.length);
		callback.onSuccess(objectKey);
	}
}
