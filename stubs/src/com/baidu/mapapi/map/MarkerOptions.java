// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// A marker's position, kept by BaiduMap.addOverlay; the icon is not drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
