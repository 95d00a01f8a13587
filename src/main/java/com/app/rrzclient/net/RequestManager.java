package com.app.rrzclient.net;

import android.content.Context;

import com.a.a.e;
import com.a.a.f;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.utils.AccountRedirect;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around the request queue. init must run before any request, or execute throws
 * NullPointerException.
 */
public class RequestManager {

	private RequestQueue requestQueue = null;
	private static volatile RequestManager instance = null;

	/**
	 * 回调接口，用来接收请求完成后返回的数据
	 */
	public interface RequestListener {
		public void onRequest();

		public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId);

		public void onError(VolleyError error, String url ,int actionId);
	}
	public void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
	}
	private RequestManager() {
	}

	/**
	 * Double-checked locking. volatile on instance keeps other threads from seeing a half-built
	 * object.
	 */
	public static RequestManager getInstance() {
		if (null == instance) {
			synchronized (RequestManager.class) {
				if (null == instance) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 默认请求<br>
	 * 
	 * 该方法委托给 {@link #requestWithCache(String, Object, RequestListener, boolean, int, int, int)}，
	 * 默认不缓存
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param manager
	 *            回调接口
	 * @param actionId
	 *            标记
	 */
	public com.a.a.d_2 request(String url, Object params, RequestListener manager, int actionId) {
		// Defaults are no cache, a 10000 ms timeout and one retry.
		return requestWithCache(url, params, manager, false, 10000, 1, actionId);
	}

	/**
	 * 发送POST请求<br>
	 * 
	 * 该方法委托给
	 * {@link #submit(int, String, Object, Map, RequestListener, boolean, int, int, int)}
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param manager
	 *            回调接口
	 * @param shouldCache
	 *            是否缓存
	 * @param timeoutCount
	 *            超时时间(毫秒)
	 * @param retryTimes
	 *            重试次数
	 * @param actionId
	 *            标记
	 */
	public com.a.a.d_2 requestWithCache(
			 final String url, final Object params, final RequestListener manager, boolean shouldCache, int timeoutCount, int retryTimes, int actionId) {
		return submit(Request.Method.POST, url, params, null, manager, shouldCache, timeoutCount, retryTimes, actionId);
	}

	/**
	 * 通过指定Method POST|GET 发送post或get请求<br>
	 * 
	 * 该方法负责处理RequestListener
	 * 
	 * @param method
	 *            方法
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param jsonHeaders
	 *            请求头
	 * @param manager
	 *            回调接口
	 * @param shouldCache
	 *            是否缓存
	 * @param timeoutCount
	 *            超时时间(毫秒)
	 * @param retryTimes
	 *            重试次数
	 * @param actionId
	 *            标记
	 */
	public com.a.a.d_2 submit(int method, String url, Object params, Map<String, String> jsonHeaders,
			final RequestListener manager, boolean shouldCache, int timeoutCount, int retryTimes, int actionId) {
		return execute(method, url, params, jsonHeaders, new e() {

			@Override
			public void a(VolleyError volleyError, String url ,int actionId) {
				manager.onError(volleyError, url , actionId);
			}

			@Override
			public void a() {
				manager.onRequest();
			}

			@Override
			public void a(byte[] data, String url, int actionId) {
				// The body is decoded as UTF-8. status, code, msg and timestamp go into
				// ResponseInfo, and "value" is passed on as the payload.
				String JSONResult = null;
				try {
					JSONResult = new String(data, "UTF-8");
					LogUtil.log("RequestManager", "url=" + url);
			        LogUtil.log("RequestManager", "ResponseJson=" + JSONResult);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ResponseInfo rInfo = new ResponseInfo();
				Object value=null;
				try {
					// getString throws on a missing key instead of returning null. That skips the
					// remaining fields and value, but onSuccess is still called with what was
					// read.
					JSONObject json = new JSONObject(JSONResult);
					if (json.getString("status") != null) {
						rInfo.setStatus(json.getString("status"));
					}
					if (json.getString("code") != null) {
						rInfo.setCode(json.getString("code"));
					}
					if (json.getString("msg") != null) {
						rInfo.setMsg(json.getString("msg"));
					}
					if (json.getString("timestamp") != null) {
						rInfo.setTimestamp(json.getString("timestamp"));
					}
					if (json.get("value") != null) {
						value = json.get("value");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Exceptions from the listener are printed here so they do not leave the queue's
				// delivery callback.
				try{
					manager.onSuccess(value, rInfo, url, actionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, shouldCache, timeoutCount, retryTimes, actionId);
	}

	/**
	 * 通过指定Method POST|GET 发送post或get请求<br>
	 * 
	 * 该方法封装请求参数并加入请求队列
	 * 
	 * @param method
	 *            方法
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param jsonHeaders
	 *            请求头
	 * @param manager
	 *            加载监听
	 * @param shouldCache
	 *            是否缓存
	 * @param timeoutCount
	 *            超时时间(毫秒)
	 * @param retryTimes
	 *            重试次数
	 * @param actionId
	 *            标记
	 */
	public com.a.a.d_2 execute(int method,
			String url, Object params, Map<String, String> jsonHeaders,
			e manager, boolean shouldCache, int timeoutCount, int retryTimes, int actionId) {
		// A listener is required, and null throws at once.
		if (null == manager) {
			throw new NullPointerException();
		}
		com.a.a.b_2 loadControler = new com.a.a.b_2(manager, actionId);
		JSONObject jsonObject = null;
		// Any request with params is sent inside an envelope of model, serial, token, user id,
		// version, type "3", the business payload as a string, and a digest.
		if (params != null) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("model", AccountRedirect.getModel());
				jsonObject.put("serial", AccountRedirect.getSerial());
				jsonObject.put("token", UserManager.getInstance().getToken());
				jsonObject.put("user", UserManager.getInstance().getId());
				jsonObject.put("version", AccountRedirect.getVersion());
				jsonObject.put("type", "3");
				jsonObject.put("business", params.toString());
				// The digest signs the fields joined by "_" in the order
				// business_model_serial_token_3_user_version. The server must rebuild them in the
				// same order.
				jsonObject.put("digest", PasswordUtils.sign(params.toString() + "_"
						+ AccountRedirect.getModel() + "_"
						+ AccountRedirect.getSerial() + "_"
						+ UserManager.getInstance().getToken() + "_"
						+ 3 + "_"
						+ UserManager.getInstance().getId() + "_"
						+ AccountRedirect.getVersion()));
				// 日志中隐藏token
				JSONObject logJson = new JSONObject(jsonObject.toString());
				// Only the logged copy hides the token. The request body keeps it.
				logJson.put("token", "***");
				LogUtil.log("RequestManager", "RequestJson=" + logJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Request<?> request = null;
		// params of type f are always sent with POST and no caching. Other params use the
		// given method and shouldCache.
		if (params != null && params instanceof f) {
			request = new com.a.a.c_2(Request.Method.POST, url, 
					jsonObject, loadControler,
					loadControler);
			request.setShouldCache(false);
		} else {
			request = new com.a.a.c_2(method, url, jsonObject,
					loadControler, loadControler);
			request.setShouldCache(shouldCache);
		}
		if (null == jsonHeaders) jsonHeaders = new HashMap<String, String>();
		jsonHeaders.put("content-tpye", "application/json");
		try {
			request.getHeaders().putAll(jsonHeaders);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		// timeoutCount and retryTimes go straight into the retry policy.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				timeoutCount,
				retryTimes,
				1.0F);
		request.setRetryPolicy(retryPolicy);

		loadControler.a(request);

		// The queue is checked before manager.a(), so a missing init throws without calling
		// onRequest.
		if (requestQueue == null) {
			throw new NullPointerException();
		}
		// onRequest runs on the calling thread before the request is queued, so a loading dialog
		// shows before any reply arrives.
		manager.a();

		requestQueue.add(request);
		return loadControler;
	}
}
