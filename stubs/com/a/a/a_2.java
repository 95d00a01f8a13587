// Stand-in for the request-controller layer's base controller (com.a.a.a_2): a(Request) binds the request.
package com.a.a;

import com.android.volley.Request;

public abstract class a_2 implements d_2 {

	protected Request<?> request;

	public void a(Request<?> request) {
		this.request = request;
	}
}
