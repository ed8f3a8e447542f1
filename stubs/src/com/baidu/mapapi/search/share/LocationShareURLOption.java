// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// The location, name and snippet a share link is asked for.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;

public class LocationShareURLOption {

	LatLng location;
	String name;
	String snippet;

	public LocationShareURLOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public LocationShareURLOption name(String name) {
		this.name = name;
		return this;
	}

	public LocationShareURLOption snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
