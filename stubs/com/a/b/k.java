// Stand-in for Volley's Request under its obfuscated name com.a.b.k: a(boolean) = setShouldCache,
// a() = getHeaders (a mutable map sent with the request), a(o) = setRetryPolicy.
package com.a.b;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class k<T> extends Request<T> {

	private final Map<String, String> headers = new HashMap<String, String>();

	public k(int method, String url, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}

	public void a(boolean shouldCache) {
		setShouldCache(shouldCache);
	}

	public Map<String, String> a() throws a_2 {
		return headers;
	}

	public void a(o retryPolicy) {
		setRetryPolicy(retryPolicy);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}
}
