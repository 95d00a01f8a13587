// Stand-in for Volley's RequestQueue under its obfuscated name com.a.b.l: a(k) = add.
package com.a.b;

import com.android.volley.RequestQueue;

public class l {

	private final RequestQueue queue;

	public l(RequestQueue queue) {
		this.queue = queue;
	}

	public <T> k<T> a(k<T> request) {
		queue.add(request);
		return request;
	}
}
