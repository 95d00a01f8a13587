// Stand-in for the AMap (高德) location SDK 1.x class com.amap.api.location.AMapLocation:
// a device location with the province, city and district names found for it (null when unknown).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province;
	private final String city;
	private final String district;

	AMapLocation(Location location, String province, String city, String district) {
		super(location);
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
