// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// No geocoding service is asked: the answer is made from the request (the location, and "北纬 x, 东经 y" as
// its address) and handed to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		double lat = option.location.latitude;
		double lng = option.location.longitude;
		String address = String.format(Locale.US, "%s %.6f, %s %.6f", lat < 0 ? "南纬" : "北纬", Math.abs(lat),
				lng < 0 ? "西经" : "东经", Math.abs(lng));
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, address);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Drops the listener: answers still pending are not delivered. */
	public void destroy() {
		listener = null;
	}
}
