// Stand-in for the AMap (高德) location SDK 1.x class com.amap.api.location.LocationManagerProxy.
// It takes the device's newest last known location from any enabled android.location provider,
// reverse-geocodes it with android.location.Geocoder (on a worker thread) into province / city /
// district, and hands an AMapLocation to the listener on the main thread; it repeats every
// minTime ms until removeUpdates. With no fix or no address the names are null.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	/** The geocoder every lookup uses (a test reaches its shadow through this field). */
	public final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private Runnable update;

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(app, Locale.CHINA);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/** Reading the last known fix turns no receiver on, so there is no GPS use to switch. */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener locationListener) {
		removeUpdates(listener);
		listener = locationListener;
		final long interval = minTime;
		update = new Runnable() {
			@Override
			public void run() {
				locate(locationListener, this, interval);
			}
		};
		handler.post(update);
	}

	private void locate(final AMapLocationListener locationListener, final Runnable self, final long interval) {
		final Location last = lastKnownLocation();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Address address = null;
				if (last != null) {
					try {
						List<Address> list = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							address = list.get(0);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final AMapLocation location = address == null
						? new AMapLocation(last != null ? last : new Location("lbs"), null, null, null)
						: new AMapLocation(last, address.getAdminArea(), address.getLocality(), address.getSubLocality());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// delivered only while this request is still the current one
						if (update == self) {
							locationListener.onLocationChanged(location);
							if (update == self) {
								handler.postDelayed(self, interval);
							}
						}
					}
				});
			}
		}).start();
	}

	private Location lastKnownLocation() {
		Location best = null;
		for (String name : locationManager.getProviders(true)) {
			Location l;
			try {
				l = locationManager.getLastKnownLocation(name);
			} catch (SecurityException e) {
				continue;
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	public void removeUpdates(AMapLocationListener locationListener) {
		if (update != null && locationListener == listener) {
			handler.removeCallbacks(update);
			update = null;
			listener = null;
		}
	}

	public void destroy() {
		removeUpdates(listener);
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
