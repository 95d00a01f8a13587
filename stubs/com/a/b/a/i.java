// Stand-in for Volley's toolbox.Volley under its obfuscated name com.a.b.a.i: a(Context) = newRequestQueue.
package com.a.b.a;

import android.content.Context;

import com.a.b.l;
import com.android.volley.toolbox.Volley;

public class i {

	public static l a(Context context) {
		return new l(Volley.newRequestQueue(context));
	}
}
