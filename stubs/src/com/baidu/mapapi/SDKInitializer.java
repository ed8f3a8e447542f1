// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// No map engine to start: it only keeps the application context (BitmapDescriptorFactory reads resources through it).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}
}
