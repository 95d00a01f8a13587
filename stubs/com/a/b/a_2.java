// Stand-in for Volley's AuthFailureError under its obfuscated name com.a.b.a_2.
package com.a.b;

import com.android.volley.AuthFailureError;

public class a_2 extends r {

	public a_2(AuthFailureError cause) {
		super(cause);
	}
}
