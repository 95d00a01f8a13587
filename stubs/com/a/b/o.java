// Stand-in for Volley's RetryPolicy under its obfuscated name com.a.b.o.
package com.a.b;

import com.android.volley.RetryPolicy;

public interface o extends RetryPolicy {
}
