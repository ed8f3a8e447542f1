// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// A change of the map status: a new target, a new zoom, or both (null when unchanged).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
