// Stand-in for Volley's VolleyError under its obfuscated name com.a.b.r; the real Volley error
// (com.android.volley.TimeoutError, NoConnectionError, ServerError, ...) is kept as the cause.
package com.a.b;

import com.android.volley.VolleyError;

public class r extends VolleyError {

	public r(VolleyError cause) {
		super(cause);
	}
}
