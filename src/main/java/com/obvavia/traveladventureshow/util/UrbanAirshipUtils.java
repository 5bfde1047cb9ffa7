/*
 * Keeps the device's Urban Airship push tags in step with tags mirrored in SeedPreferences, and
 * starts the Airship client from keys held in those preferences. setupUrbanAirship must have run
 * before any register method, because each one calls UAirship.shared(). Each register method reads
 * the stored tag set, builds a new set, sends it with setTags, and writes it back locally only if
 * that call did not throw. checkUrbanAirship decides whether to show the one-time push opt-in
 * prompt.
 */
package com.obvavia.traveladventureshow.util;

import android.app.Application;
import android.content.Context;

import com.obvavia.traveladventureshow.activities.BaseFragmentActivity;
import com.obvavia.traveladventureshow.controllers.PushMessagesDialog;
import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.fragments.dialogs.PushMessagingDialogFragment;
import com.obvavia.traveladventureshow.models.Instance;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("unused")
public class UrbanAirshipUtils {
	public static final String PREF_UA_LAST_LOCATION_SENT = "com.obvavia.traveladventureshow.UrbanAirshipUtils.LastLocation";
	public static final long TIME_BETWEEN_LOCATION_UPDATES = 0L;
	/**
	 * Preference key of the locally mirrored tag set; every register and query method here reads
	 * it, and the register methods rewrite it.
	 */
	public static final String PREF_UA_TAG_ARRAY = "com.obvavia.traveladventureshow.UrbanAirshipUtils.TagArray";
	public static final String INSTANCE_TAG_PREFIX = "InstanceId_";
	public static final String CLIENT_EVENT_ID_PREFIX = "ClientEventId_";
	public static final String TOPIC_TAG_PREFIX = "Topic_";

	@SuppressWarnings("unused")
	public static void setupUrbanAirship(Application application,
			SeedPreferences settings) throws Exception {
		// Once the client is flying, this returns early, so takeOff runs at most once per process
		// and later calls change nothing.
		if (UAirship.isFlying()) return;

		String urbanAirshipKey = settings.getString("UrbanAirshipKey", null);
		String urbanAirshipSecret = settings.getString("UrbanAirshipSecret",
				null);
		String urbanAirshipSender = settings.getString("UrbanAirshipSender", null);
		// All three values must be non-empty; the key and secret alone are not enough to build the
		// options.
		if (StringUtils.isNullOrEmpty(urbanAirshipKey)
				|| StringUtils.isNullOrEmpty(urbanAirshipSecret)
				|| StringUtils.isNullOrEmpty(urbanAirshipSender)) {
			throw new Exception(
					"More info required to set up Urban Airship. Have you set UrbanAirshipSender in the database?");
		}

		// Only production credentials are filled in and inProduction is forced on, so the
		// production key pair is always the one used.
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.gcmSender = urbanAirshipSender;
		options.inProduction = true;
		options.productionAppKey = urbanAirshipKey;
		options.productionAppSecret = urbanAirshipSecret;
		options.analyticsEnabled = true;

		// Create the airship singleton that's used to send messages to the
		// service
		UAirship.takeOff(application, options);

		// Runs after takeOff, because shared() needs the started client.
		UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
	}

	/**
	 * Just delegates to setupUrbanAirship, so while the client is already flying this returns
	 * without restarting anything.
	 */
	public static void restartUrbanAirship(Application application,
			SeedPreferences settings) throws Exception {
		setupUrbanAirship(application, settings);
	}

	public static void registerCurrentInstance(SeedPreferences settings)
			throws Exception {
		// Determine and validate current instance id. If it is
		// not in a valid format stop now before contacting Urban Airship and
		// throw an exception.
		long newInstanceId = Instance.getSelectedInstanceId(settings);
		// Checked before any network call, so an unset instance never reaches Urban Airship.
		if (newInstanceId <= 0) {
			throw new Exception(
					"Could not register instance with Urban Airship.  Instance name has not been set properly.");
		}

		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY,
				null);
		if (currTags == null) {
			currTags = new HashSet<String>();
		}

		String newInstanceTag = INSTANCE_TAG_PREFIX + newInstanceId;

		// At most one instance tag is kept: when the new one is absent, the first tag with the
		// instance prefix is dropped before the new one is added. For example, {InstanceId_3,
		// Topic_7} with instance 5 becomes {Topic_7, InstanceId_5}.
		if (!currTags.contains(newInstanceTag)) {
			Iterator<String> iter = currTags.iterator();
			// If currTags already contains instanceId tag, remove it
			while (iter.hasNext()) {
				String nextTag = iter.next();
				if (nextTag.startsWith(INSTANCE_TAG_PREFIX)) {
					currTags.remove(nextTag);
					// The break must stay: removing from the set while iterating would make the
					// next call to iter.next() throw ConcurrentModificationException.
					break;
				}
			}

			// Append new instanceId tag to currTags collection
			currTags.add(newInstanceTag);
		} else {
			// Already registered, so neither Urban Airship nor the preferences are touched.
			return;
		}

		// Preferences are saved only after setTags succeeds, so the local copy does not get ahead
		// of the server. Any failure is rethrown with a generic message, and the cause is dropped.
		try {
			// Register the new tag collection with Urban Airship
			UAirship.shared().getPushManager().setTags(currTags);

			// Save the new instanceId to local prefs
			settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);
		} catch (Exception ex) {
			throw new Exception(
					"Could not register instance with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
		}
	}

	/**
	 * Adds a client event tag and never removes earlier ones, so several client ids can be tagged
	 * at the same time.
	 */
	public static void registerClientId(SeedPreferences settings,
			Integer clientId) throws Exception {
		// Determine and validate clientEventId. If it is not in a valid format
		// stop now before contacting Urban Airship and throw an exception.
		if (clientId <= 0) {
			// clientId is unboxed in the check just above, so a null value throws
			// NullPointerException before this point.
			throw new Exception(
					"Could not register client event id with Urban Airship.  Id name has not been set properly.");
		}

		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY,
				null);
		if (currTags == null) {
			currTags = new HashSet<String>();
		}

		String clientEventIdTag = CLIENT_EVENT_ID_PREFIX + clientId;

		if (!currTags.contains(clientEventIdTag)) {
			currTags.add(clientEventIdTag);
		} else {
			return;
		}

		try {
			// Register the new tag collection with Urban Airship
			UAirship.shared().getPushManager().setTags(currTags);

			// Save the new clientEventId to local prefs
			settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);
		} catch (Exception ex) {
			throw new Exception(
					"Could not register clientEventId with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
		}
	}

	/**
	 * Replaces the whole topic selection. Every Topic_ tag is dropped, and every other tag is
	 * kept. An empty topics set therefore clears all topics.
	 */
	public static void registerTopics(SeedPreferences settings,
			Set<Integer> topics) throws Exception {

		Set<String> newTags = new HashSet<String>();
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY,
				null);

		if (currTags == null) {
			currTags = new HashSet<String>();
		}

		// Strip out all old topics
		Iterator<String> tagIterator = currTags.iterator();
		while (tagIterator.hasNext()) {
			String currTag = tagIterator.next();

			// Every non-topic tag will be included in the new tag list.
			if (!currTag.startsWith(TOPIC_TAG_PREFIX)) {
				newTags.add(currTag);
			}
		}

		// Add all new topics
		Iterator<Integer> topicIterator = topics.iterator();
		while (topicIterator.hasNext()) {
			Integer topic = topicIterator.next();
			String newTopicTag = TOPIC_TAG_PREFIX + topic;
			newTags.add(newTopicTag);
		}

		try {
			// Register the new tag collection with Urban Airship
			UAirship.shared().getPushManager().setTags(newTags);

			// Save the new topic IDs to local prefs
			settings.saveStringSet(PREF_UA_TAG_ARRAY, newTags);
		} catch (Exception e) {
			throw new Exception(
					"Could not register groups with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
		}
	}

	/**
	 * Turns the stored Topic_ tags back into ids, for example Topic_42 becomes 42. With no stored
	 * set it returns an empty set, and Integer.parseInt throws NumberFormatException if a suffix
	 * is not numeric.
	 */
	public static Set<Integer> getAllRegisteredTopics(SeedPreferences settings) {
		Set<Integer> topics = new HashSet<Integer>();
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY,
				null);

		if (currTags == null) {
			return topics;
		}

		// Collect the ids of all topic tags
		Iterator<String> tagIter = currTags.iterator();
		while (tagIter.hasNext()) {

			String currTag = tagIter.next();
			if (currTag.startsWith(TOPIC_TAG_PREFIX)) {
				String topicString = currTag.substring(TOPIC_TAG_PREFIX
						.length());
				topics.add(Integer.parseInt(topicString));
			}
		}
		return topics;
	}

	public static boolean isTopicRegistered(SeedPreferences settings,
			int databaseId) {
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY,
				null);

		if (currTags == null) {
			return false;
		}

		// Reads only the local mirror and does not ask Urban Airship.
		return currTags.contains(TOPIC_TAG_PREFIX + databaseId);
	}

	public static void displayUrbanAirshipMessage(final Context context) {
	}

	public static void sendUrbanAirshipLocation(SeedPreferences settings) {
		if (settings.getBoolean(
				"Use this 'if' to determine whether or not UA Location Tracking should be enabled",
				true) && UAirship.isFlying()) {
		}
	}

	public static void checkUrbanAirship(final SeedPreferences settings,
			boolean activityIsFromUrl,
			final String skin, final BaseFragmentActivity baseFragmentActivity) {
		String urbanAirshipKey = settings.getString("UrbanAirshipKey", null);
		String urbanAirshipSecret = settings.getString("UrbanAirshipSecret", null);
		// Without both the key and the secret the prompt is never shown, and PushStatus is left
		// unchanged.
		if (StringUtils.isNullOrEmpty(urbanAirshipKey) || StringUtils.isNullOrEmpty(urbanAirshipSecret)) {
			return;
		}

		if (activityIsFromUrl) return;
		// PushStatus 0 means the user has not been prompted yet, and 1 or more means they have.
		// For example, 0 shows the dialog and stores 1, so later calls return here. A negative
		// value falls through and does nothing.
		int currentPushStatus = settings.getInt("PushStatus", 0);
		if (currentPushStatus >= 1) return;

		SeedPreferences.Editor editor = settings.edit();
		if (currentPushStatus == 0) {
			PushMessagingDialogFragment newPushDialog = PushMessagingDialogFragment
					.newInstance(skin,
							new PushMessagingDialogFragment.OnPositiveButtonClicked() {
								@Override
								public void PositiveClicked() {
									// Built only after the positive button is pressed.
									// PushTopicsActivated is set to 1 and the topic picker is
									// shown only when event topics exist.
									PushMessagesDialog pushTopicsDialog = new PushMessagesDialog(
											baseFragmentActivity, DataType.Event,
											settings, skin);
									
									if (pushTopicsDialog.pushTopicsExist()) {
										SeedPreferences.Editor editor = settings.edit();
										editor.putInt("PushTopicsActivated", 1);
										editor.commit();
										pushTopicsDialog.show();
									}
								}
							});
			newPushDialog.show(baseFragmentActivity.getSupportFragmentManager(), "dialog");

			// Committed as soon as the dialog is shown, not when the user answers, so a dismissed
			// prompt is not offered again.
			editor.putInt("PushStatus", 1);
			editor.commit();
		}
	}
}
