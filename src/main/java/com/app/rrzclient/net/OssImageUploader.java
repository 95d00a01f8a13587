/*
 * Uploads images to an OSS bucket, either one Bitmap or a list of Files, and reports the resulting
 * public URLs to an HttpCallback. The constructor configures the OSS service, whose token
 * generator fetches each request signature from the app server. The instance is its own
 * SaveCallback, so onSuccess and onFailure share objectKey, uploadMode, uploadedUrls and
 * finishedCount with the upload methods, and each new uploadFiles or uploadBitmap call resets
 * those fields.
 */
package com.app.rrzclient.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.callback.HttpCallback;
import com.app.rrzclient.utils.AccountRedirect;
import com.app.rrzclient.utils.ImageLoaderUtil;
import com.app.rrzclient.utils.ImageUtil;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OssImageUploader extends SaveCallback{
	
	private Context context;
	private OSSService ossService;
	private HttpCallback listener;
	private String objectKey;
	private static String logTag = "OssUpload";
	private static final String OSS_BUCKET = "example-bucket";
	/** 待上传图片文件列表 */
	private List<File> pendingFiles = null;
	/**
	 * In list mode there is one slot per file, holding first its object key, then the public URL
	 * on success or "" on failure.
	 */
	private String[] uploadedUrls;
	/** 上传模式: 1,上传单个图片 2,上传多个图片 */
	private int uploadMode = 1;
	/** 已上传完成的图片数 */
	private int finishedCount = 1;
	
	public OssImageUploader(Context context, HttpCallback onUploadListener){
		this.ossService = OSSServiceProvider.getService();
		this.context = context;
		this.listener = onUploadListener;
		configureOss();
	}
	
	void configureOss() {
		ossService.setApplicationContext(context.getApplicationContext());
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String method, String md5, String type,
					String date, String ossHeaders, String resource) {
				// This is the string to sign: method, MD5, content type and date each end with a
				// newline, then the OSS headers run straight into the resource.
				String content = method + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				// Stays "" if the server status is not "200" or any step throws, including a reply
				// whose value is not a JSON object.
				String token = "";
				try {
					HttpPost httpPost = new HttpPost(ApiUrls.ossTokenUrl);
					JSONObject content_obj = new JSONObject();
					content_obj.put("content", content);
					JSONObject jsonObject = new JSONObject();
					// The envelope carries device and user fields, type "3", the content object as
					// business, and a digest signed over the same values joined by underscores.
					jsonObject.put("model", AccountRedirect.getModel());
					jsonObject.put("serial", AccountRedirect.getSerial());
					jsonObject.put("token", UserManager.getInstance().getToken());
					jsonObject.put("user", UserManager.getInstance().getId());
					jsonObject.put("version", AccountRedirect.getVersion());
					jsonObject.put("type", "3");
					jsonObject.put("business", content_obj.toString());
					jsonObject.put("digest", PasswordUtils.sign(content_obj.toString() + "_"
							+ AccountRedirect.getModel() + "_"
							+ AccountRedirect.getSerial() + "_"
							+ UserManager.getInstance().getToken() + "_"
							+ 3 + "_"
							+ UserManager.getInstance().getId() + "_"
							+ AccountRedirect.getVersion()));
					// 日志中隐藏token
					JSONObject logJson = new JSONObject(jsonObject.toString());
					logJson.put("token", "***");
					LogUtil.log("RequestManager", "RequestJson=" + logJson.toString());
					StringEntity se = new StringEntity(jsonObject.toString());
					httpPost.setEntity(se);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());
					// The client is shut down once the body is read, so each signature request
					// uses a new client.
					httpClient.getConnectionManager().shutdown();
					LogUtil.log("RequestManager", "ResponseJson=" + retSrc);
					JSONObject result = new JSONObject(retSrc);
					JSONObject jso = (JSONObject) result.get("value");
					if (result.getString("status").equals("200")) {
						token = jso.getString("oss_token");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return token;
			}
		});
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50); // 最大并发请求数
		ossService.setClientConfiguration(conf);
	}
	
	/**
	 * 上传图片文件
	 */
	public void uploadFiles(final List<File> pendingFiles) {
		this.pendingFiles = pendingFiles;
		uploadMode = 2;
		finishedCount = 1;
		// An empty list gives an empty array and starts no upload, so the listener is never
		// called.
		uploadedUrls = new String[pendingFiles.size()];
		for (int i=0; i<pendingFiles.size(); i++) {
			// objectKey has to be set before uploadBytes, which reads the field to name the stored
			// object.
			objectKey = ImageLoaderUtil.newObjectKey(context);
			uploadedUrls[i] = objectKey;
			// All uploads start at once and may finish in any order. Each callback finds its slot
			// by object key. A file that can't be read is not uploaded and ends as a failure ("").
			byte[] bytes = ImageUtil.compressToBytes(pendingFiles.get(i));
			if (bytes == null) {
				// The unreadable file counts as a completion, so the batch still reports once
				// every file has finished.
				onFailure(objectKey, new OSSException("无法读取图片 " + pendingFiles.get(i), null));
			} else {
				uploadBytes(bytes);
			}
		}
	}
	
	public void uploadBitmap(Bitmap bitmap) {
		uploadMode = 1;
		// Single mode skips uploadedUrls and reports one URL on success or null on failure.
		objectKey = ImageLoaderUtil.newObjectKey(context);
		uploadBytes(ImageLoaderUtil.bitmapToBytes(bitmap));
	}
	
	/**
	 * 上传图片字节数组
	 */
	private void uploadBytes(byte[] bytes) {
		OSSBucket bucket = ossService.getOssBucket(OSS_BUCKET);
		byte[] dataToUpload = bytes;
		OSSData ossData = ossService.getOssData(bucket, objectKey);
		ossData.setData(dataToUpload, "image/*");
		ossData.uploadInBackground(this);
	}
	
	@Override
	public void onSuccess(String objectKey) {
		Log.d(logTag, "[onSuccess] - " + objectKey + " upload success!");
		if (uploadMode == 1) {
			String url = "http://"  + OSS_BUCKET + ".oss.example/" + objectKey;
			listener.onUploadSuccess(new String[] {url});
		} else {
			for (int i=0; i<uploadedUrls.length; i++) {
				// A slot matches only while it still holds its key, so a slot already set to a URL
				// or "" is left alone.
				if (uploadedUrls[i] != null && uploadedUrls[i].equals(objectKey)) {
					uploadedUrls[i] = "http://" + OSS_BUCKET + ".oss.example/" + objectKey;
				}
			}
			// finishedCount starts at 1 and is compared before it is raised, so the last of n
			// completions sees n. With 3 files, the third callback reports; a batch with any failed
			// file ("") is reported as a failure.
			if (finishedCount == pendingFiles.size()) {
				if (Arrays.asList(uploadedUrls).contains("")) {
					listener.onUploadFailure(uploadedUrls);
				} else {
					listener.onUploadSuccess(uploadedUrls);
				}
			}
			++finishedCount;
		}
	}

	@Override
	public void onProgress(String objectKey, int byteCount, int totalSize) {
		Log.d(logTag, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
	}
	
	@Override
	public void onFailure(String objectKey, OSSException ossException) {
		Log.e(logTag, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
		if (uploadMode == 1) {
			listener.onUploadFailure(null);
		} else {
			for (int i=0; i<uploadedUrls.length; i++) {
				if (uploadedUrls[i] != null && uploadedUrls[i].equals(objectKey)) {
					uploadedUrls[i] = "";
				}
			}
			// A failure on the last completion always reports the whole batch as failed; an
			// earlier failure is reported by whichever callback finishes last.
			if (finishedCount == pendingFiles.size()) {
				listener.onUploadFailure(uploadedUrls);
			}
			++finishedCount;
		}
	}

}
