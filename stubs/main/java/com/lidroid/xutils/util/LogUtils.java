// Stand-in for the xUtils 2 library class LogUtils, written for this project.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";

	public static void d(String msg) {
		String c = new Throwable().getStackTrace()[1].getClassName();
		String tag = c.substring(c.lastIndexOf('.') + 1);
		if (customTagPrefix != null && !customTagPrefix.isEmpty()) tag = customTagPrefix + ":" + tag;
		Log.d(tag, String.valueOf(msg));
	}
}
