package com.obvavia.traveladventureshow.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	private static final String TAG = LogUtils.makeLogTag(FileUtils.class);

	/**
	 * The image with the given file name from the app's assets, or null when there is none.
	 */
	public static Drawable getDrawable(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return Drawable.createFromStream(in, fileName);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			LogUtils.LOGW(TAG, "No image " + fileName);
			return null;
		}
	}
}
