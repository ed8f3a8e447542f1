// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// Decodes the icon from the app's resources (the context SDKInitializer.initialize kept).
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(SDKInitializer.context.getResources(), resId));
	}
}
