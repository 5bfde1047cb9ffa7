package com.obvavia.traveladventureshow.util.base;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Base for location requests through the system LocationManager. Subclasses supply the
 * passive-provider variant.
 */
public abstract class BaseLocationUpdateRequester {
	protected LocationManager mLocationManager;

	protected BaseLocationUpdateRequester(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Requests location updates from the best enabled provider matching the
	 * given criteria. Does nothing if no such provider is available.
	 */
	@SuppressWarnings("boxing")
	public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
		// Passing true returns only enabled providers. The result is null when none matches the
		// criteria, and then no request is made.
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			mLocationManager.requestLocationUpdates(bestProvider, minTime, minDistance, pendingIntent);
		}
	}

	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent updateLocationPendingIntent);

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	/**
	 * Removes the currently registered location listeners
	 */
	@SuppressWarnings("unused")
	public void removeUpdates(PendingIntent updateLocationPendingIntent) {
		// Must be given the same PendingIntent that was used to register, or the earlier
		// registration stays active.
		mLocationManager.removeUpdates(updateLocationPendingIntent);
	}

}
