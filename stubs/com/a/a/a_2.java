// Stand-in for the request-controller layer's base controller (com.a.a.a_2): a(k) binds the request.
package com.a.a;

import com.a.b.k;

public abstract class a_2 implements d_2 {

	protected k<?> request;

	public void a(k<?> request) {
		this.request = request;
	}
}
