/*
 * Reports whether external storage is usable; only MEDIA_MOUNTED counts, so read-only media return
 * false.
 */
package com.evrirex.xinridemo.utils;

import android.os.Environment;

public class Tools {
	/**
	 * sd卡是否存在
	 * @return
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		//检测sd是否可用
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		else {
			return false;
		}
	}
}
