package com.evrirex.xinridemo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class CompressBitmap {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * Path of the external storage, ending with a separator.
	 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * The picture at the path, decoded with a power-of-two sample size so that it fits
	 * MAX_WIDTH x MAX_HEIGHT; null when it cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH
				|| options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Writes the small bitmap of the picture at the path as a JPEG beside it (name + "_small.jpg")
	 * and returns that file's path; null when the picture cannot be decoded or written.
	 */
	public static String getImagePath(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		if (bm == null) {
			return null;
		}
		String path = filePath + "_small.jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return path;
	}
}
