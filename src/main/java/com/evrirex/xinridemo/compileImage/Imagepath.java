/*
 * Two mutable static strings hold file URIs for JPEG images under the sdcard mount.
 */
package com.evrirex.xinridemo.compileImage;

public class Imagepath {

	public static String  pic = "file:///mnt/sdcard/temp00.jpg";
	public static String image = "file:///mnt/sdcard/temp.jpg";
}
