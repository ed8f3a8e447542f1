// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// Receives GeoCoder's answers on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
