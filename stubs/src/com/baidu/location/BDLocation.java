// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
// A fix: the latitude and longitude of the Android Location it was made from.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
