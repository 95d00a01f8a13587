// Stand-in for the AMap (高德) location SDK 1.x listener com.amap.api.location.AMapLocationListener:
// android's LocationListener plus the callback that carries the reverse-geocoded fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
