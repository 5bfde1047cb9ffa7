/*
 * Tests UrbanAirshipUtils against the real UAirship and the app's SeedPreferences. setUp clears
 * the process-wide airship before each test, and takeOff must then run before any tag call. The
 * tags take the forms ClientEventId_n, InstanceId_n and Topic_n. Each is expected both on the push
 * manager and in the stored string set, which assertTags compares in one step. The last three
 * tests start MainActivity and follow the push opt-in dialog and the topic chooser, with their
 * results read back from the settings.
 */
package com.obvavia.traveladventureshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.obvavia.traveladventureshow.EventApplication;
import com.obvavia.traveladventureshow.TestData;
import com.obvavia.traveladventureshow.activities.MainActivity;
import com.obvavia.traveladventureshow.models.Instance;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UrbanAirshipUtilsTest {
	private Application mApp;
	/**
	 * Preferences for the current client event ID, shared by the utility calls and the assertions.
	 */
	private SeedPreferences mSettings;

	@Before
	public void setUp() throws Exception {
		// The airship is one per process: land it, so that each test starts before takeOff.
		Field shared = UAirship.class.getDeclaredField("sShared");
		shared.setAccessible(true);
		// Passing null as the target sets the static field, which is why UAirship.isFlying() can
		// be false at the start of the next test.
		shared.set(null, null);
		mApp = RuntimeEnvironment.getApplication();
		mSettings = SeedPreferences.getSettings(mApp, EventApplication.getClientEventID());
	}

	private void takeOff() throws Exception {
		// All three values are needed: the first test shows that key and secret without the sender
		// make setup throw.
		TestData.settings(mApp, "UrbanAirshipKey", "key", "UrbanAirshipSecret", "secret", "UrbanAirshipSender", "sender");
		UrbanAirshipUtils.setupUrbanAirship(mApp, mSettings);
	}

	/**
	 * HashSet comparison ignores order, and Object elements let the same helper build both the
	 * String tag sets and the Integer topic sets.
	 */
	private static Set<Object> set(Object... values) {
		return new HashSet<Object>(Arrays.asList(values));
	}

	/**
	 * Checks the tags last sent, and that the settings keep the same.
	 */
	private void assertTags(Object... tags) {
		assertEquals(set(tags), UAirship.shared().getPushManager().getTags());
		assertEquals(set(tags), mSettings.retrieveStringSet(UrbanAirshipUtils.PREF_UA_TAG_ARRAY, null));
	}

	private void selectInstance(int id) {
		// commit() writes synchronously, so the following registerCurrentInstance call reads the
		// new ID.
		mSettings.edit().putInt(Instance.PREF_SELECTED_INSTANCE_ID, id).commit();
	}

	private MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling the main looper runs the work queued during startup before the caller inspects
		// fragments or settings.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void setupTakesOffOnceAndOnlyWithTheKeys() throws Exception {
		TestData.settings(mApp, "UrbanAirshipKey", "key", "UrbanAirshipSecret", "secret");
		assertThrows(Exception.class, () -> UrbanAirshipUtils.setupUrbanAirship(mApp, mSettings));
		assertFalse(UAirship.isFlying());
		takeOff();
		UAirship airship = UAirship.shared();
		assertTrue(airship.getPushManager().getUserNotificationsEnabled());
		// Restarting while already flying keeps the same shared instance rather than taking off
		// again.
		UrbanAirshipUtils.restartUrbanAirship(mApp, mSettings);
		assertSame(airship, UAirship.shared());
	}

	@Test
	public void currentInstanceTagReplacesTheEarlierOne() throws Exception {
		takeOff();
		// With no client ID registered yet, registering the instance throws.
		assertThrows(Exception.class, () -> UrbanAirshipUtils.registerCurrentInstance(mSettings));
		UrbanAirshipUtils.registerClientId(mSettings, 3);
		selectInstance(5);
		UrbanAirshipUtils.registerCurrentInstance(mSettings);
		assertTags("ClientEventId_3", "InstanceId_5");
		selectInstance(6);
		// The new instance tag replaces the old one, while the client tag stays.
		UrbanAirshipUtils.registerCurrentInstance(mSettings);
		assertTags("ClientEventId_3", "InstanceId_6");
		// The tags are cleared directly on the push manager, bypassing the utility. After that,
		// registering the instance adds nothing there.
		UAirship.shared().getPushManager().setTags(new HashSet<String>());
		UrbanAirshipUtils.registerCurrentInstance(mSettings);
		assertEquals(set(), UAirship.shared().getPushManager().getTags());
	}

	@Test
	public void clientIdTagsBuildUp() throws Exception {
		takeOff();
		// A client ID of 0 is rejected, and later IDs add to the set rather than replacing it.
		assertThrows(Exception.class, () -> UrbanAirshipUtils.registerClientId(mSettings, 0));
		UrbanAirshipUtils.registerClientId(mSettings, 3);
		UrbanAirshipUtils.registerClientId(mSettings, 4);
		assertTags("ClientEventId_3", "ClientEventId_4");
	}

	@Test
	public void topicsReplaceTheEarlierTopicsOnly() throws Exception {
		takeOff();
		UrbanAirshipUtils.registerClientId(mSettings, 3);
		UrbanAirshipUtils.registerTopics(mSettings, new HashSet<Integer>(Arrays.asList(1, 2)));
		assertTags("ClientEventId_3", "Topic_1", "Topic_2");
		// Only Topic_ tags are replaced: Topic_1 goes and ClientEventId_3 stays.
		UrbanAirshipUtils.registerTopics(mSettings, new HashSet<Integer>(Arrays.asList(2)));
		assertTags("ClientEventId_3", "Topic_2");
		assertEquals(set(2), UrbanAirshipUtils.getAllRegisteredTopics(mSettings));
		assertTrue(UrbanAirshipUtils.isTopicRegistered(mSettings, 2));
		assertFalse(UrbanAirshipUtils.isTopicRegistered(mSettings, 1));
	}

	@Test
	public void startAsksOnceAndYesOpensTheTopicChooser() throws Exception {
		takeOff();
		SQLiteDatabase db = TestData.database(mApp);
		TestData.insert(db, "PushMessageTopics", "Name", "Offers");
		// The row ID of the second topic is kept, because the second row clicked in the chooser is
		// expected to register exactly this ID.
		long news = TestData.insert(db, "PushMessageTopics", "Name", "News");
		MainActivity activity = start(null);
		// PushStatus becomes 1 on the first start that shows the question. The second start at the
		// end of this test shows no dialog.
		assertEquals(1, mSettings.getInt("PushStatus", 0));
		DialogFragment optIn = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) optIn.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering yes while topics exist sets PushTopicsActivated to 1 and opens the chooser as
		// the newest AlertDialog.
		assertEquals(1, mSettings.getInt("PushTopicsActivated", 0));

		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser's first child holds one row per PushMessageTopics row, two here.
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(chooser).getView()).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the tapped topic is registered once the chooser is confirmed.
		assertEquals(set((int) news), UrbanAirshipUtils.getAllRegisteredTopics(mSettings));

		assertNull(start(null).getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void yesWithoutTopicsOpensNoChooser() throws Exception {
		takeOff();
		DialogFragment optIn = (DialogFragment) start(null).getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) optIn.getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no topics in the database, yes leaves PushTopicsActivated at 0 and opens no
		// chooser, so the opt-in dialog is still the latest one.
		assertEquals(0, mSettings.getInt("PushTopicsActivated", 0));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startDoesNotAskWithoutKeysOrFromALink() {
		// Without stored keys, no opt-in dialog is added.
		assertNull(start(null).getSupportFragmentManager().findFragmentByTag("dialog"));
		TestData.settings(mApp, "UrbanAirshipKey", "key", "UrbanAirshipSecret", "secret");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("traveladventureshow://show/1"));
		// A start from a view link does not ask either, and PushStatus stays 0.
		assertNull(start(link).getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals(0, mSettings.getInt("PushStatus", 0));
	}
}
