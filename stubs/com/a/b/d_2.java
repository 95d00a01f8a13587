// Stand-in for Volley's DefaultRetryPolicy under its obfuscated name com.a.b.d_2.
package com.a.b;

import com.android.volley.DefaultRetryPolicy;

public class d_2 extends DefaultRetryPolicy implements o {

	public d_2(int timeoutMs, int maxRetries, float backoffMultiplier) {
		super(timeoutMs, maxRetries, backoffMultiplier);
	}
}
