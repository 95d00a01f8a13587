// Stand-in for the request-controller layer's params marker (com.a.a.f): params of this type are
// always posted without caching.
package com.a.a;

public class f {
}
