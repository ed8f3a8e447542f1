// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// Draws nothing: it keeps the markers added (overlays) and the map status (target, zoom) the updates set.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
	public LatLng target;
	public float zoom;

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(MarkerOptions options) {
		overlays.add(options);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}
}
