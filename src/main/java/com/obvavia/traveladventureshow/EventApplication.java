package com.obvavia.traveladventureshow;

import android.app.Application;
import android.content.Context;

import com.obvavia.traveladventureshow.util.LogUtils;
import com.obvavia.traveladventureshow.util.SeedPreferences;
import com.obvavia.traveladventureshow.util.UrbanAirshipUtils;

/**
 * The app's start: sets up push for the selected skin.
 */
public class EventApplication extends Application {
	private static final String TAG = LogUtils.makeLogTag(EventApplication.class);

	/**
	 * The client event's name. It is the skin selected until another is chosen, and the base name
	 * of its database file.
	 */
	private static final String CLIENT_EVENT_ID = "traveladventureshow";

	public static String getClientEventID() {
		return CLIENT_EVENT_ID;
	}

	/**
	 * The bundled database's version. DBHelper.NO_VERSION means its file name carries no version.
	 */
	public static int getDatabaseVersion(Context context) {
		return context.getResources().getInteger(R.integer.database_version);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			UrbanAirshipUtils.setupUrbanAirship(this,
					SeedPreferences.getSettings(this, SeedPreferences.getSelectedSkin(this)));
		} catch (Exception ex) {
			// Thrown while the push keys are not in the settings yet; the app runs without push.
			LogUtils.LOGW(TAG, ex.getMessage());
		}
	}
}
