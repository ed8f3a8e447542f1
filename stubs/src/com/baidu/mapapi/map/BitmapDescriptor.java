// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// Holds a marker icon's Bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
