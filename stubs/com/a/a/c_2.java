// Stand-in for the request-controller layer's byte-array request (com.a.a.c_2): the body is the
// JSON envelope as UTF-8, the response is the raw reply bytes; its headers map can be added to.
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class c_2 extends Request<byte[]> {

	private final Map<String, String> headers = new HashMap<String, String>();
	private final JSONObject body;
	private final Response.Listener<byte[]> listener;

	public c_2(int method, String url, JSONObject body, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.body = body;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] data) {
		listener.onResponse(data);
	}
}
