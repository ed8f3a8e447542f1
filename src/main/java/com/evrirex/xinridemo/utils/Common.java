/*
 * Fixed strings shared by the app: photo cache folder, saved image name, preferences file name.
 */
package com.evrirex.xinridemo.utils;

public class Common {
	public final static String PHOTO_CACHE_PATH = "/sdcard/blog/photo/";
	/** 	保存到SD卡的名字 */
	public final static String SAVEUSERIMAGE ="/tar.jpg";
	/** 	共享参数文件名 */
	public final static String SHARENAME="share_xinri";
}
