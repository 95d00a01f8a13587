// Stand-in for the request-controller layer's byte-array controller (com.a.a.b_2): Volley's
// listener and error listener for one request; reports to its e listener with the actionId.
package com.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class b_2 extends a_2 implements Response.Listener<byte[]>, Response.ErrorListener {

	private final e listener;
	private final int actionId;

	public b_2(e listener, int actionId) {
		this.listener = listener;
		this.actionId = actionId;
	}

	@Override
	public void onResponse(byte[] data) {
		listener.a(data, request.getUrl(), actionId);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listener.a(error, request.getUrl(), actionId);
	}
}
