// Stand-in for the request-controller layer's load listener (com.a.a.e): a() when the request is
// queued, a(byte[],String,int) with the reply body, the request URL and the caller's actionId,
// a(r,String,int) with the error, the request URL and the actionId.
package com.a.a;

import com.android.volley.VolleyError;

public interface e {

	void a();

	void a(byte[] data, String url, int actionId);

	void a(VolleyError error, String url, int actionId);
}
