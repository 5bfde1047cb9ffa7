/*
 * Wraps android.util.Log at verbose and warning levels. Tags are the class's simple name, without
 * its package.
 */
package com.obvavia.traveladventureshow.util;

import android.util.Log;

public class LogUtils {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}
}
