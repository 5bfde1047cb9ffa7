/*
 * Robolectric tests for two helpers. One test drives LocationUpdateRequester through the shadow
 * LocationManager and checks which provider each PendingIntent ends up registered under. The other
 * starts a real MainActivity, calls SeedCalendarWrapper.addEvent, and checks the calendar insert
 * Intent it launches.
 */
package com.obvavia.traveladventureshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.CalendarContract;

import com.obvavia.traveladventureshow.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationAndCalendarTest {

	@Test
	public void locationUpdatesComeFromTheBestEnabledOrThePassiveProvider() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted on the shadow application before the requester is built, so
		// every request below runs with fine location allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationUpdateRequester requester = new LocationUpdateRequester(app);
		LocationManager manager = requester.getLocationManager();
		ShadowLocationManager shadow = shadowOf(manager);
		PendingIntent update = PendingIntent.getBroadcast(app, 0, new Intent("update"), PendingIntent.FLAG_IMMUTABLE);
		Criteria criteria = new Criteria();

		// The expected provider comes from the same empty Criteria with enabledOnly set to true,
		// so the assertion checks that the requester picks the best enabled provider.
		String best = manager.getBestProvider(criteria, true);
		requester.requestLocationUpdates(1000, 10, criteria, update);
		assertEquals(Collections.singletonList(update), shadow.getLocationUpdatePendingIntents(best));
		requester.removeUpdates(update);
		// The no-argument getter covers every provider, so this proves removal cleared the
		// registration wherever it was made.
		assertTrue(shadow.getLocationUpdatePendingIntents().isEmpty());

		// A passive request ignores criteria and is expected under PASSIVE_PROVIDER alone.
		requester.requestPassiveLocationUpdates(1000, 10, update);
		assertEquals(Collections.singletonList(update), shadow.getLocationUpdatePendingIntents(LocationManager.PASSIVE_PROVIDER));
		requester.removeUpdates(update);

		// With every provider disabled, a criteria request registers nothing at all, not even
		// under the passive provider.
		for (String provider : manager.getAllProviders()) shadow.setProviderEnabled(provider, false);
		requester.requestLocationUpdates(1000, 10, criteria, update);
		assertTrue(shadow.getLocationUpdatePendingIntents().isEmpty());
	}

	@Test
	public void addEventOpensTheCalendarFilledIn() {
		// setup() takes the activity through create, start and resume, so it can start other
		// activities.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		new SeedCalendarWrapper(activity).addEvent(1000L, 2000L, "Talk", "About travel", "Hall 1");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, started.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, started.getData());
		// The extras default to 0 when read, so a missing begin or end time would fail these
		// checks.
		assertEquals(1000L, started.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(2000L, started.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Talk", started.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("About travel", started.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Hall 1", started.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
	}
}
