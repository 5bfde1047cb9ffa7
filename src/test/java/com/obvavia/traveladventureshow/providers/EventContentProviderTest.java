/*
 * Exercises the event content provider only through the ContentResolver, against a database seeded
 * fresh in setUp. The seed holds two active shows with one location each, one future and one past
 * time, and three events. There is one event per show at DataTypeIndex 1, plus a past event at
 * index 2 in the first show, each tied to its time by a TimeAssociation with ParentType 1. Most
 * tests compare the ordered ids a URI returns against expected rows, using assertIds. Settings
 * written with TestData.settings switch joins and filters on. Several tests therefore expect a
 * column to be missing (SQLiteException) before a flag is set and present after.
 */
package com.obvavia.traveladventureshow.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obvavia.traveladventureshow.TestData;
import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EventContentProvider through the content resolver, registered by the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {
	private static final String BASE = "content://com.obvavia.traveladventureshow/";
	/**
	 * Unix seconds, like the StartDate values. Dates are NOW plus or minus whole days of 86400
	 * seconds, so future and past stay on their side of the clock.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	private Application mApp;
	private ContentResolver mResolver;
	private SQLiteDatabase mDb;
	private long mShow, mOtherShow, mLocation, mOtherLocation, mEvent, mOtherShowsEvent, mPastEvent, mTimeAssociation;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mResolver = mApp.getContentResolver();
		// This is the file named after the client event and its bundled database version, which
		// the provider opens while no other skin is selected.
		mDb = TestData.database(mApp);
		mShow = row("Instances", "Name", "London", "Active", 1);
		mOtherShow = row("Instances", "Name", "Manchester", "Active", 1);
		mLocation = row("Locations", "InstanceID", mShow);
		mOtherLocation = row("Locations", "InstanceID", mOtherShow);
		long future = row("Times", "StartDate", NOW + 10 * 86400);
		long past = row("Times", "StartDate", NOW - 10 * 86400);
		// mEvent, at index 1 in the first show and ten days ahead.
		mEvent = row("Events", "LocationID", mLocation, "DataTypeIndex", 1);
		mOtherShowsEvent = row("Events", "LocationID", mOtherLocation, "DataTypeIndex", 1);
		mPastEvent = row("Events", "LocationID", mLocation, "DataTypeIndex", 2);
		mTimeAssociation = row("TimeAssociations", "TimeID", future, "ParentID", mEvent, "ParentType", 1);
		// Sets TimeAssociationID only for this row; the two associations inserted next keep theirs
		// unset.
		mDb.execSQL("UPDATE TimeAssociations SET TimeAssociationID = _id");
		row("TimeAssociations", "TimeID", future, "ParentID", mOtherShowsEvent, "ParentType", 1);
		row("TimeAssociations", "TimeID", past, "ParentID", mPastEvent, "ParentType", 1);
	}

	private long row(String table, Object... columnsAndValues) {
		return TestData.insert(mDb, table, columnsAndValues);
	}

	/**
	 * The column's values over the rows that the path gives, in their order.
	 */
	private List<Long> ids(String path, String column) {
		// The one column is both the projection and the sort order, so values come back ascending
		// and sit at index 0.
		Cursor c = mResolver.query(Uri.parse(BASE + path), new String[]{column}, null, null, column);
		List<Long> ids = new ArrayList<Long>();
		while (c.moveToNext()) ids.add(c.getLong(0));
		c.close();
		return ids;
	}

	private void assertIds(String path, String column, long... expected) {
		List<Long> list = new ArrayList<Long>();
		for (long id : expected) list.add(id);
		// The path is the assertion message, so a failure names the URI.
		assertEquals(path, list, ids(path, column));
	}

	private String eventList(long show, int index) {
		// Data type 1 is Event in DataType.
		return "instance/" + show + "/datatype/1/index/" + index;
	}

	@Test
	public void dataTypeListGivesTheShowsRecordsOfTheIndex() {
		// Index 0 gives all of the show's events; index 1 gives only those with DataTypeIndex 1.
		// mOtherShowsEvent is left out through its location's show.
		assertIds(eventList(mShow, 0), "Events._id", mEvent, mPastEvent);
		assertIds(eventList(mShow, 1), "Events._id", mEvent);
		long anyShow = row("Items", "InstanceID", 0);
		long thisShow = row("Items", "InstanceID", mShow);
		row("Items", "InstanceID", mOtherShow);
		// Items with InstanceID 0 show up in every show's list beside the show's own items.
		assertIds("instance/" + mShow + "/datatype/2/index/0", "Items._id", anyShow, thisShow);
	}

	@Test
	public void pastEventsAreHiddenWhenTheSettingsSaySo() {
		// HidePastEvents set to 1 drops mPastEvent, whose only time is ten days back.
		TestData.settings(mApp, "HidePastEvents", 1);
		assertIds(eventList(mShow, 0), "Events._id", mEvent);
	}

	@Test
	public void userDataJoinsFollowTheFlags() {
		long favourite = row("UserData", "ParentId", mTimeAssociation, "ParentType", 1);
		long total = row("UserDataTotals", "ParentId", mTimeAssociation, "ParentType", 1);
		String key = SeedPreferences.getListSettingKey("UserDataFlags", DataType.Event, 1);
		// With no flags set, no UserData join is made, so asking for its column fails.
		assertThrows(SQLiteException.class, () -> ids(eventList(mShow, 1), "UserData._id"));
		// Value 1 is bit 0, FavoritesEnabled, which brings the UserData join.
		TestData.settings(mApp, key, 1);
		assertIds(eventList(mShow, 1), "UserData._id", favourite);
		assertThrows(SQLiteException.class, () -> ids(eventList(mShow, 1), "UserDataTotals._id"));
		// 1 | 8 = 9 adds bit 3, TotalFavoritesEnabled (ordinal 3), which brings the UserDataTotals
		// join.
		TestData.settings(mApp, key, 1 | 8);
		assertIds(eventList(mShow, 1), "UserDataTotals._id", total);
	}

	@Test
	public void dayHeadersJoinTheShowsIntervalOfEachEvent() {
		// This interval runs from day 9 to day 11 and contains mEvent's start at day 10; the other
		// show's matching interval is the decoy.
		long day = row("TimeIntervals", "InstanceId", mShow, "StartDate", NOW + 9 * 86400, "EndDate", NOW + 11 * 86400);
		row("TimeIntervals", "InstanceId", mOtherShow, "StartDate", NOW + 9 * 86400, "EndDate", NOW + 11 * 86400);
		// The key follows getListSettingKey for events at index 1, and 1 is the ordinal of Day.
		// Only mShow's interval joins, because the join filters on InstanceId.
		TestData.settings(mApp, "ListHeaderType_1_1", 1);
		assertIds(eventList(mShow, 1), "TimeIntervals._id", day);
	}

	@Test
	public void listsUnderAParentFollowTheirLink() {
		long item = row("Items", "InstanceID", 0);
		row("Participants", "EventID", mEvent, "ItemID", item);
		// Parent type 2 is Item: these are the events linked to the item through Participants.
		assertIds(eventList(mShow, 0) + "/parenttype/2/parent/" + item, "Events._id", mEvent);
		// The reverse link: items under event mEvent, reached through the embeddedin form.
		assertIds("instance/" + mShow + "/datatype/2/index/0/embeddedin/1/parent/" + mEvent, "Items._id", item);
		// Events under a location are matched on Locations._id, giving both of mLocation's events.
		assertIds(eventList(mShow, 0) + "/parenttype/8/parent/" + mLocation, "Events._id", mEvent, mPastEvent);
		long vendor = row("Vendors", "InstanceID", 0);
		long vendorItem = row("VendorItems", "VendorID", vendor);
		// An item of another vendor id, which must not appear.
		row("VendorItems", "VendorID", vendor + 1);
		assertIds("instance/0/datatype/6/index/0/parenttype/5/parent/" + vendor, "VendorItems._id", vendorItem);
		assertIds("instance/0/datatype/5/index/0/parenttype/6/parent/" + vendorItem, "Vendors._id", vendor);
		// Sponsor (4) has no parent link for events in SeedUtils.getParentLink, so the
		// IllegalArgumentException comes back through the resolver.
		assertThrows(IllegalArgumentException.class, () -> ids(eventList(mShow, 0) + "/parenttype/4/parent/1", "Events._id"));
	}

	@Test
	public void singleRecordsAndTheirFlaggedJoins() {
		assertIds("event/" + mEvent + "/timeassociation/" + mTimeAssociation, "Events._id", mEvent);
		// An association id with no matching TimeAssociationID gives no row.
		assertIds("event/" + mEvent + "/timeassociation/" + (mTimeAssociation + 1), "Events._id");
		for (String[] kind : new String[][]{{"item", "Items"}, {"sponsor", "Sponsors"}, {"subitem", "SubItems"},
				{"vendor", "Vendors"}, {"vendoritem", "VendorItems"}, {"list/1/item", "Lists"}}) {
			// A first row is inserted so the id looked up is not the only one, which shows the URI
			// selects by id.
			row(kind[1], "InstanceID", 0);
			long id = row(kind[1], "InstanceID", 0);
			assertIds(kind[0] + "/" + id, kind[1] + "._id", id);
		}
		// A note on item 2; ParentType 2 is Item.
		long note = row("Notes", "ParentID", 2, "ParentType", 2);
		assertThrows(SQLiteException.class, () -> ids("item/2", "Notes._id"));
		// Bit 0 is UseNotes, keyed for items at index 0; the test expects item/2 to read the flag
		// at that index.
		TestData.settings(mApp, "DetailSettingsFlags_2_0", 1);
		assertIds("item/2", "Notes._id", note);
	}

	@Test
	public void scheduleGivesTheShowsIntervalsAndTheEventsInThem() {
		long day = row("TimeIntervals", "InstanceId", mShow, "StartDate", NOW + 9 * 86400, "EndDate", NOW + 11 * 86400);
		row("TimeIntervals", "InstanceId", mOtherShow, "StartDate", NOW, "EndDate", NOW + 86400);
		// Only mShow's intervals are listed.
		assertIds("timeintervals/" + mShow, "_id", day);
		String timespan = "timespan/" + mShow + "/events/index/0/interval/" + day;
		// Events starting in the interval: mEvent at day 10. mPastEvent is outside it, and the
		// other show's event belongs to another show.
		assertIds(timespan, "E._id", mEvent);
		// The /8/parent suffix narrows the result to events at that location (8 is Location); the
		// other show's location gives none.
		assertIds(timespan + "/8/parent/" + mLocation, "E._id", mEvent);
		assertIds(timespan + "/8/parent/" + mOtherLocation, "E._id");
		long time = row("Times", "StartDate", NOW);
		row("TimeAssociations", "TimeID", time, "ParentID", mLocation, "ParentType", 8);
		// Times attached to the location by an association with ParentType 8.
		assertIds("times/" + mShow + "/parent/" + mLocation + "/type/8", "T._id", time);
		assertIds("timesassociations/" + mShow + "/parent/" + mOtherLocation + "/type/8", "T._id");
	}

	@Test
	public void appStructureUrisGiveTheShowsRows() {
		long top = row("MenuItems", "InstanceID", 0, "Active", 1, "ParentMenuItemID", 0);
		long sub = row("MenuItems", "InstanceID", mShow, "Active", 1, "ParentMenuItemID", top);
		row("MenuItems", "InstanceID", mShow, "Active", 0, "ParentMenuItemID", 0);
		row("MenuItems", "InstanceID", mOtherShow, "Active", 1, "ParentMenuItemID", 0);
		// Top-level items are the active ones with ParentMenuItemID 0, from the show or from
		// instance 0; the inactive item and the other show's item are left out.
		assertIds("menuitems/" + mShow, "_id", top);
		assertIds("menuitems/" + mShow + "/submenu/" + top, "_id", sub);
		assertIds("menuitems/" + mShow + "/sliding", "_id", top);
		row("Instances", "Name", "Closed", "Active", 0);
		// Only active shows are listed; the Closed row has Active 0.
		assertIds("instances", "_id", mShow, mOtherShow);
		assertIds("instance/" + mShow, "_id", mShow);
		assertIds("locations/" + mShow, "Locations._id", mLocation);
		long info = row("EventInfo", "InstanceID", 0, "ParentEventInfoID", 0);
		long child = row("EventInfo", "InstanceID", mShow, "ParentEventInfoID", info);
		row("EventInfo", "InstanceID", mOtherShow, "ParentEventInfoID", 0);
		// Parent 0 gives the top-level info entries of the show and of instance 0.
		assertIds("eventinfo/" + mShow + "/parent/0", "_id", info);
		assertIds("eventinfo/" + mShow + "/parent/" + info, "_id", child);
		long control = row("DetailContentControls", "DataType", 1, "DataTypeIndex", 2);
		row("DetailContentControls", "DataType", 1, "DataTypeIndex", 3);
		// Rows are matched on both data type and index.
		assertIds("detailcontentcontrols/1/index/2", "_id", control);
		for (String[] kind : new String[][]{{"featured", "Featured"}, {"ads", "Ads"}, {"weather", "WeatherItems"}}) {
			long thisShow = row(kind[1], "InstanceID", mShow);
			row(kind[1], "InstanceID", mOtherShow);
			assertIds(kind[0] + "/" + mShow, kind[1] + "._id", thisShow);
		}
		long link = row("Links", "ParentID", mEvent, "ParentType", 1);
		row("Links", "ParentID", mEvent, "ParentType", 2);
		assertIds("links/" + mEvent + "/parenttype/1", "_id", link);
		for (String[] kind : new String[][]{{"settings", "Settings"}, {"cellbuttonformat", "CellButtonFormat"},
				{"celllineformat", "CellLineFormat"}, {"assets", "Assets"}}) {
			// These tables come back whole, so one bare row is enough.
			assertIds(kind[0], "_id", row(kind[1]));
		}
	}

	@Test
	public void feedsGiveTheirStories() {
		long type = row("FeedTypes", "Type", 3);
		row("FeedTypes", "Type", 4);
		long feed = row("Feeds", "FeedTypeID", type);
		long story = row("StoryCache", "FeedID", feed);
		long tickerStory = row("StoryCache", "FeedID", 25261);
		// Matches FeedTypes.Type (3), not the type's row id.
		assertIds("feeds/of/type/3", "Feeds._id", feed);
		assertIds("feedtype/3", "_id", type);
		assertIds("stories", "StoryCache._id", story);
		assertIds("story/" + story, "StoryCache._id", story);
		// The stories list gives only the story of an existing feed, while the ticker gives the
		// other story alone.
		assertIds("ticker", "_id", tickerStory);
		assertIds("feedinator", "_id", row("FeedinatorFeeds"));
		assertIds("pushtopics", "_id", row("PushMessageTopics", "Name", "Offers"));
	}

	@Test
	public void mapsGiveTheirLayersAnnotationsPinsAndSearch() {
		long map = row("Maps", "FileName", "hall.png");
		long layer = row("MapLayers", "MapID", map);
		long stand = row("MapAnnotations", "LayerID", layer, "Name", "Stand 12");
		long pin = row("MapPins", "MapID", map);
		assertIds("tiledmap/hall.png", "_id", map);
		assertIds("maplayers/" + map, "_id", layer);
		assertIds("mapannotations/" + layer, "_id", stand);
		assertIds("mapflags/" + map, "_id", pin);
		// The name search matches regardless of case: "stand" finds "Stand 12".
		assertIds("mapsearch/" + map + "/text/stand", "MapAnnotations._id", stand);
		// A quote in the search text must reach SQL without breaking the query; it matches nothing
		// and throws nothing.
		assertIds("mapsearch/" + map + "/text/" + Uri.encode("it's"), "MapAnnotations._id");
	}

	@Test
	public void gamesGiveTheShowsScavengerHunts() {
		long hunt = row("Games", "InstanceID", 0, "GameType", 10);
		long showsHunt = row("Games", "InstanceID", mShow, "GameType", 10);
		row("Games", "InstanceID", mOtherShow, "GameType", 10);
		row("ScavengerItems", "GameID", hunt);
		long item = row("ScavengerItems", "GameID", hunt);
		// Three type-10 games, two of them visible to the show, give a single row of type 10.
		assertIds("gametypes/" + mShow, "GameType", 10);
		assertIds("scavengerhunts/" + mShow, "Games._id", hunt, showsHunt);
		// Only row counts are checked for the hunt and its list.
		assertEquals(2, ids("scavengerhunt/" + hunt, "Games._id").size());
		assertEquals(2, ids("scavengerlist/" + hunt, "ScavengerItems._id").size());
		assertIds("scavengeritem/" + item, "ScavengerItems._id", item);
	}

	@Test
	public void beaconsGiveTheirTimesAndLogs() {
		long group = row("BeaconGroups");
		long beacon = row("Beacons", "BeaconGroupId", group, "Identifier", 4242);
		long time = row("Times", "StartDate", NOW);
		row("TimeAssociations", "TimeID", time, "ParentID", beacon, "ParentType", 11);
		long log = row("BeaconLogs", "BeaconId", beacon, "CreatedAt", 100, "LogType", 1);
		row("BeaconLogs", "BeaconId", beacon, "CreatedAt", 50, "LogType", 1);
		// Beacons are looked up by Identifier, not by _id.
		assertIds("beacon/4242", "Beacons._id", beacon);
		assertIds("beacon/4242/times", "Times._id", time);
		// since/60 keeps logs with CreatedAt after 60: the one at 100, not the one at 50.
		assertIds("beaconlogs/" + beacon + "/since/60/logtype/1", "_id", log);
		assertIds("beacongrouplogs/" + group + "/since/60/logtype/1", "g._id", group);
	}

	@Test
	public void userDataAndNotesAreWrittenAndObserversTold() {
		// Each kind is inserted, updated, read back and deleted through its own URI.
		for (String[] kind : new String[][]{{"userdata/parent/5/type/1", "UserData"},
				{"userdatatotals", "UserDataTotals"}, {"note/1/parent/5", "Notes"}}) {
			Uri uri = Uri.parse(BASE + kind[0]);
			ContentValues values = new ContentValues();
			values.put("ParentID", 5);
			values.put("ParentType", 1);
			Uri row = mResolver.insert(uri, values);
			long id = Long.parseLong(row.getLastPathSegment());
			// Counted after the insert, so update and delete must each add exactly one
			// notification.
			int notified = shadowOf(mResolver).getNotifiedUris().size();
			assertEquals(1, mResolver.update(uri, values, "_id = ?", new String[]{String.valueOf(id)}));
			if (!kind[1].equals("UserDataTotals")) assertIds(kind[0], "_id", id);
			assertEquals(1, mResolver.delete(uri, "_id = ?", new String[]{String.valueOf(id)}));
			// A direct table query confirms that the delete reached the database.
			assertEquals(0, mDb.query(kind[1], null, null, null, null, null, null).getCount());
			assertEquals(notified + 2, shadowOf(mResolver).getNotifiedUris().size());
		}
	}

	@Test
	public void sqlUriRunsTheGivenStatements() {
		Uri sql = Uri.parse(BASE + "sql");
		// The whole statement is passed as the selection.
		Cursor c = mResolver.query(sql, null, "SELECT Name FROM Instances ORDER BY _id", null, null);
		c.moveToFirst();
		assertEquals("London", c.getString(0));
		c.close();
		ContentValues values = new ContentValues();
		values.put("sql", "DELETE FROM Instances");
		// Writes go through update, with the statement under the "sql" key.
		assertEquals(1, mResolver.update(sql, values, null, null));
		assertIds("instances", "_id");
		// A statement that cannot run gives a null cursor instead of an exception.
		assertNull(mResolver.query(sql, null, "SELECT nothing FROM nowhere", null, null));
	}

	@Test
	public void typesAndUnknownUris() {
		String dir = "vnd.android.cursor.dir/vnd.seedlabs.", one = "vnd.android.cursor.item/vnd.seedlabs.";
		String[][] types = {{"ads/1", dir + "ad"}, {"cellbuttonformat", dir + "cellbuttonformat"},
				{"celllineformat", dir + "celllineformat"}, {"event/1/timeassociation/1", one + "event"},
				{"feeds/of/type/1", dir + "feed"}, {"instances", dir + "instance"}, {"item/1", one + "item"},
				{"locations/1", dir + "location"}, {"menuitems/1", dir + "menuitem"},
				{"menuitems/1/submenu/1", dir + "menuitem"}, {"menuitems/1/sliding", dir + "menuitem"},
				{"pushtopics", dir + "pushtopic"}, {"scavengerlist/1", one + "scavenger"},
				{"sponsor/1", one + "sponsor"}, {"stories", dir + "story"}, {"story/1", one + "story"},
				{"subitem/1", one + "subitem"}, {"vendor/1", one + "vendor"}, {"vendoritem/1", one + "vendoritem"}};
		for (String[] type : types) assertEquals(type[0], type[1], mResolver.getType(Uri.parse(BASE + type[0])));
		String[] lists = {"ad", "event", "item", "subitem", "sponsor", "vendor", "vendoritem", "list"};
		// Data types 0 to 7, where lists[i] is the type name for data type i; 0 maps to "ad".
		for (int dataType = 0; dataType < lists.length; dataType++) {
			assertEquals(dir + lists[dataType], mResolver.getType(Uri.parse(BASE + "instance/1/datatype/" + dataType + "/index/0")));
			assertEquals(dir + lists[dataType], mResolver.getType(Uri.parse(BASE + "instance/1/datatype/" + dataType + "/index/0/parenttype/1/parent/1")));
		}
		Uri unknown = Uri.parse(BASE + "nothing/here");
		// An unmatched URI throws for query, getType, update and delete alike.
		assertThrows(IllegalArgumentException.class, () -> mResolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> mResolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> mResolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> mResolver.delete(unknown, null, null));
	}

	@Test
	public void batchSkipsAFailingOperation() throws Exception {
		Uri notes = Uri.parse(BASE + "note/1/parent/5");
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(Arrays.asList(
				ContentProviderOperation.newInsert(notes).withValue("ParentID", 5).build(),
				ContentProviderOperation.newDelete(Uri.parse(BASE + "nothing")).build(),
				ContentProviderOperation.newInsert(notes).withValue("ParentID", 6).build()));
		ContentProviderResult[] results = mResolver.applyBatch("com.obvavia.traveladventureshow", operations);
		// The delete on an unknown URI gets a null result while the batch goes on, so both inserts
		// land.
		assertNull(results[1]);
		assertEquals(2, mDb.query("Notes", null, null, null, null, null, null).getCount());
	}

	@Test
	public void databaseFollowsTheSelectedSkin() {
		assertIds("instances", "_id", mShow, mOtherShow);
		// With skin "child" selected, the provider opens child.sqlite, a new database with no
		// shows.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(SeedPreferences.PREF_SELECTED_SKIN, "child").commit();
		assertIds("instances", "_id");
		assertTrue(mApp.getDatabasePath("child.sqlite").exists());
		// The client event's versioned file stays alongside it.
		assertTrue(mApp.getDatabasePath("traveladventureshow_1.sqlite").exists());
		// Removing the key falls back to the client event, whose rows are seen again.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().remove(SeedPreferences.PREF_SELECTED_SKIN).commit();
		assertIds("instances", "_id", mShow, mOtherShow);
	}
}
