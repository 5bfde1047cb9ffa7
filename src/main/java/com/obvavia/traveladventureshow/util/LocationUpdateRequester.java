package com.obvavia.traveladventureshow.util;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.obvavia.traveladventureshow.util.base.BaseLocationUpdateRequester;

public class LocationUpdateRequester extends BaseLocationUpdateRequester {

	public LocationUpdateRequester(Context context) {
		super(context);
	}

	/**
	 * Receives the locations that other apps ask for, without turning on a provider of its own.
	 */
	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent updateLocationPendingIntent) {
		mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, updateLocationPendingIntent);
	}
}
