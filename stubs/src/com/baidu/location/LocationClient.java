// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
// No Baidu location service: start() hands the device's last known location from Android's LocationManager
// (GPS, else network; nothing when neither has one) to each listener on the main thread; stop() cancels a
// delivery still pending.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	private final Runnable deliver = new Runnable() {
		public void run() {
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last == null) {
				return;
			}
			BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
