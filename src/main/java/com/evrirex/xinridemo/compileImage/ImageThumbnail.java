package com.evrirex.xinridemo.compileImage;

import android.graphics.Bitmap;

public class ImageThumbnail {
	/**
	 * The whole number to divide both sides by so that an oldWidth x oldHeight picture fits
	 * newWidth x newHeight; at least 1.
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
		int be = Math.max((oldWidth + newWidth - 1) / newWidth, (oldHeight + newHeight - 1) / newHeight);
		return be < 1 ? 1 : be;
	}

	/**
	 * The bitmap scaled to width x height.
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
