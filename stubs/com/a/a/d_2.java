// Stand-in for the request-controller layer's handle (com.a.a.d_2) that RequestManager returns.
package com.a.a;

public interface d_2 {
}
