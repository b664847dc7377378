/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the SDK's global settings. The
 * stand-in stores no offline map, so the folder is only kept.
 */
package com.amap.api.maps;

public class MapsInitializer {

	/** Folder for offline map files. */
	public static String sdcardDir;
}
