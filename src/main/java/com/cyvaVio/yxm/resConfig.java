/*
 * The update folder is the data directory with this package name written in, and each saved file
 * is that folder plus a name, e.g. SO_SAVE_PATH ends in update/libgame.so.
 */
package com.cyvaVio.yxm;

import android.os.Environment;

/**
 * 热更新配置: 已下载的 so、代码版本和资源配置存放在应用目录, 下载与附加资源路径相对 sd 卡根目录
 */
public class resConfig {
	public static final String SAVE_PATH = Environment.getDataDirectory() + "/data/com.cyvaVio.yxm/files/update/";
	public static final String SO_SAVE_PATH = SAVE_PATH + "libgame.so";
	public static final String CODEVERSION_PATH = SAVE_PATH + "codeversion";
	public static final String RES_CONFIG_PATH = SAVE_PATH + "resconfig";
	public static final String SO_DOWN_PATH = "/yxm/download/libgame.so";
	public static final String AddRes_PATH = "/yxm/AddRes";
	/**
	 * The code version the tests expect in the codeversion file after launch.
	 */
	public static final String ApkCode = "1";
	public static final String mainActivity = "com.cyvaVio.yxm.MainActivity";
}
