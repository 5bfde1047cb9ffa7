/*
 * Serves reads and a small set of writes, through content URIs, against the SQLite database file
 * of whichever skin is currently selected in preferences. buildUriMatcher maps path patterns held
 * in string resources to UriCode values. Each of query, insert, delete, update and applyBatch
 * first works out the database file name that the selection requires and swaps mOpenHelper when it
 * no longer matches. query then turns the matched code into a joined table expression and a fixed
 * WHERE clause, built from URI path segments and per-type feature flags. The write methods pick a
 * table by code and notify observers. All five of those methods are synchronized because they
 * share and may replace mOpenHelper; getType only reads the matcher and the URI.
 */
package com.obvavia.traveladventureshow.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.traveladventureshow.EventApplication;
import com.obvavia.traveladventureshow.R;
import com.obvavia.traveladventureshow.data.DBHelper;
import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.enums.DetailSettingsFlags;
import com.obvavia.traveladventureshow.enums.ListHeaderType;
import com.obvavia.traveladventureshow.enums.UriCode;
import com.obvavia.traveladventureshow.enums.UserDataFlags;
import com.obvavia.traveladventureshow.util.LogUtils;
import com.obvavia.traveladventureshow.util.SeedPreferences;
import com.obvavia.traveladventureshow.util.SeedUtils;
import com.obvavia.traveladventureshow.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Provides access to the database of the currently selected skin.
 **/
public class EventContentProvider extends ContentProvider {
	/**
	 * Log tag built by LogUtils from this class; query logs through Log.v and LogUtils.LOGW, and
	 * the write methods through LogUtils.LOGV.
	 */
	private static final String TAG = LogUtils.makeLogTag(EventContentProvider.class);

	/**
	 * Routes incoming URIs to UriCode ordinals. It is built once in onCreate and only read
	 * afterwards, so every data method and getType rely on onCreate having run first.
	 */
	private UriMatcher mURIMatcher;
	/**
	 * Helper for the database file that is currently open. Any data method that finds its
	 * getDBName no longer matching the selected skin closes it and replaces it, so this is shared
	 * mutable state that only the synchronized methods touch.
	 */
	private DBHelper mOpenHelper;

	/**
	 * Every route uses the same authority, and each path pattern is read from string resources, so
	 * the path shapes, and which segments carry values, are defined there rather than here. The
	 * code stored is the UriCode ordinal, which query, getType, insert, delete and update turn
	 * back with UriCode.fromInt. A URI that matches no pattern yields UriMatcher.NO_MATCH.
	 */
	private UriMatcher buildUriMatcher(Resources res) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.ads_path), UriCode.Ads.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.assets_path), UriCode.Assets.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.asset_path), UriCode.Asset.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.beacon_times_path), UriCode.BeaconTimes.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.beacon_groups_path), UriCode.BeaconGroups.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.beacon_logs_path), UriCode.BeaconLogs.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.beacon_logs_groups_path), UriCode.BeaconLogsGroups.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.cell_button_format_path), UriCode.CellButtonFormat.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.cell_line_format_path), UriCode.CellLineFormat.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.ctmap_drop_pins_path), UriCode.CTMapDropPin.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.data_type_list_path), UriCode.DataTypeList.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.data_type_list_for_parent_path), UriCode.DataTypeListForParent.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.data_type_embedded_list_path), UriCode.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.detail_content_controls_path), UriCode.DetailContentControls.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.event_info_path), UriCode.EventInfo.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.event_path), UriCode.Event.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.featured_path), UriCode.Featured.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.feedinator_path), UriCode.Feedinator.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.feeds_path), UriCode.Feeds.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.feed_type_path), UriCode.FeedType.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.game_types_path), UriCode.GameTypes.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.generic_list_item_path), UriCode.GenericListItem.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.instances_path), UriCode.Instances.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.instance_path), UriCode.Instance.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.item_path), UriCode.Item.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.links_path), UriCode.Links.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.locations_path), UriCode.Locations.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.menuitems_path), UriCode.MenuItems.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.menuitems_submenu_path), UriCode.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.menuitems_sliding_path), UriCode.MenuItemsSliding.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.note_path), UriCode.Note.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.push_topic_path), UriCode.PushMessageTopics.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.scavenger_hunts_path), UriCode.ScavengerHunts.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.scavenger_hunt_path), UriCode.ScavengerHunt.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.scavenger_list_path), UriCode.ScavengerList.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.scavenger_item_path), UriCode.ScavengerItem.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.settings_path), UriCode.Settings.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.sql_path), UriCode.Sql.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.stories_path), UriCode.Stories.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.story_path), UriCode.Story.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.ticker_path), UriCode.Ticker.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_path), UriCode.TiledMap.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_annotations_path), UriCode.TiledMapAnnotations.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_flags_path), UriCode.TiledMapFlags.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_layers_path), UriCode.TiledMapLayers.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_layer_path), UriCode.TiledMapLayer.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.tiled_map_search_path), UriCode.TiledMapSearch.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.time_intervals_path), UriCode.TimeIntervals.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.times_path), UriCode.Times.ordinal());
        // The associations path is registered with the Times code as well, so both paths take the
        // Times branch in query and read their parent id and type from segments 3 and 5.
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.times_associations_path), UriCode.Times.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.timespan_path), UriCode.Timespan.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.timespan_for_parent_path), UriCode.TimespanForParent.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.userdata_path), UriCode.UserData.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.userdata_totals_path), UriCode.UserDataTotals.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
        matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.vendor_item_path), UriCode.VendorItem.ordinal());
		matcher.addURI("com.obvavia.traveladventureshow", res.getString(R.string.weather_path), UriCode.Weather.ordinal());
		return matcher;
	}

	/**
	 * Builds the matcher before anything else, because every other method matches URIs with it. It
	 * then creates a helper for the selected skin: the client event gets the constructor that
	 * takes the app's database version, and any other skin gets the plain one.
	 */
	@Override
	public boolean onCreate() {
		mURIMatcher = buildUriMatcher(getContext().getResources());
		String currentDataBase = SeedPreferences.getSelectedSkin(getContext());
		if (currentDataBase.equals(EventApplication.getClientEventID()))
			mOpenHelper = new DBHelper(getContext(), currentDataBase,
					EventApplication.getDatabaseVersion(getContext()));
		else
			mOpenHelper = new DBHelper(getContext(), currentDataBase);
		// Returning true reports the provider as ready. No database is read here; that happens on
		// the first getReadableDatabase or getWritableDatabase call.
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection)
				+ ") Selection = " + selection);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The matched ordinal is converted back to a UriCode. The switch below relies on that
		// code, and an unmatched URI ends at the default branch unless it is the Sql code.
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		Cursor c = null;
		String groupBy = null;

		// The skin and its settings are read on every query, so a skin change made elsewhere in
		// the app takes effect on the next call without restarting the provider.
		String eventname = SeedPreferences.getSelectedSkin(getContext());
		SeedPreferences settings = SeedPreferences.getSettings(getContext(), eventname);

		boolean isChildDataBase = (!eventname.equals(EventApplication.getClientEventID()));
		String requiredDatabase;
		// A child skin, or a client event whose version is NO_VERSION, uses "<skin>.sqlite";
		// otherwise the version is appended. For example, skin "expo" as the client event with
		// version 3 needs "expo_3.sqlite", while "expo" as a child skin needs "expo.sqlite".
		if (isChildDataBase || EventApplication.getDatabaseVersion(getContext()) == DBHelper.NO_VERSION) {
			requiredDatabase = String.format("%1$s.sqlite", eventname);
		} else {
			requiredDatabase = String.format("%1$s_%2$s.sqlite", eventname,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// The name check ignores case. The old helper is closed before it is replaced, so two
		// helpers never stay open at once. On reopen the client event passes the version again, so
		// the new helper's name matches the one just computed.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(requiredDatabase)) {
			mOpenHelper.close();
			if (isChildDataBase)
				mOpenHelper = new DBHelper(getContext(), eventname);
			else
				mOpenHelper = new DBHelper(getContext(), eventname, EventApplication.getDatabaseVersion(getContext()));
		}

		// A readable handle is enough here, because every branch below only runs SELECT
		// statements.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// One builder is created before the switch, and only one case runs. Cases that append
		// straight away (EventInfo, Featured, Feeds and others) start from an empty builder. Cases
		// that first build the table string then replace sb with a fresh builder before writing
		// the WHERE part.
		StringBuilder sb = new StringBuilder();

		// For the Sql route the caller's selection is itself a complete SQL statement, run raw
		// with no bind arguments. Projection, selectionArgs and sortOrder are not used. If it
		// fails, the message is logged and c stays null, so the caller receives null instead of an
		// exception.
		if (uriCode == UriCode.Sql) {
			try {
				c = db.rawQuery(selection, null);
			} catch (Exception ex) {
				LogUtils.LOGW(TAG, ex.getMessage());
			}
		} else {
			// These variables are declared ahead of the switch because all cases share one scope.
			// parentDataType None and parentItemID 0 are the values the list branches keep when
			// the URI carries no parent segments.
			int itemID;
			DataType parentDataType = DataType.None;
			int parentItemID = 0;
			switch (uriCode) {
				case Ads:
					qb.setTables("Ads");
					// Returns ads for the instance id in segment 1 together with rows whose
					// InstanceID is 0, which every instance therefore sees. The segment text is
					// placed into the SQL as it stands.
					qb.appendWhere("Ads.InstanceID = " + uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");
					break;
				case Assets:
					qb.setTables("Assets");
					break;
				case Beacon:
				case BeaconTimes:
					// Beacon and BeaconTimes share one case label; the code check picks the join.
					// Beacon LEFT JOINs its group and images, so a beacon with neither still
					// returns one row. Both variants filter on the beacon Identifier taken from
					// segment 1.
					if (uriCode == UriCode.Beacon) {
						sb = new StringBuilder();
						sb.append("Beacons LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id")
								.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid")
								.append(" AND ImageAssociations.parenttype = ").append(DataType.Beacon)
								.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");

						qb.setTables(sb.toString());
						sb = new StringBuilder();
						sb.append("Beacons.Identifier = ").append(uri.getPathSegments().get(1));
						qb.appendWhere(sb.toString());
					}
					else {
						// Plain JOINs are used here, so a beacon that has no TimeAssociations or
						// Times rows returns no rows at all for BeaconTimes.
						qb.setTables("Beacons JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID"
								+ " AND TimeAssociations.ParentType = " + DataType.Beacon
								+ " JOIN Times on TimeAssociations.TimeID = Times._id");
						qb.appendWhere("Beacons.Identifier = " + uri.getPathSegments().get(1));
					}
					break;
				case BeaconLogs:
					sb = new StringBuilder();
					// Segments 1, 3 and 5 carry the beacon id, a CreatedAt lower bound and the log
					// type. The bound is strict, so a log whose CreatedAt equals the value given
					// is left out.
					sb.append("BeaconId = ").append(uri.getPathSegments().get(1))
							.append(" and CreatedAt > ").append(uri.getPathSegments().get(3))
							.append(" and LogType = ").append(uri.getPathSegments().get(5));
					qb.setTables("BeaconLogs");
					qb.appendWhere(sb);
					break;
				case BeaconLogsGroups:
					// The derived table lb joins each log to its beacon, which exposes
					// BeaconGroupId for the join to the group g. The WHERE below then filters by
					// group id (segment 1) instead of beacon id, using the same bound and log-type
					// segments as BeaconLogs.
					qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb "
							+ "Join BeaconGroups g on lb.BeaconGroupId = g._id");
					sb = new StringBuilder();
					sb.append("g._id = ").append(uri.getPathSegments().get(1))
							.append(" and lb.CreatedAt > ").append(uri.getPathSegments().get(3))
							.append(" and lb.LogType = ").append(uri.getPathSegments().get(5));
					qb.appendWhere(sb);
					break;
				case CellButtonFormat:
					qb.setTables("CellButtonFormat");
					break;
				case CellLineFormat:
					qb.setTables("CellLineFormat");
					break;
				case DetailContentControls:
					qb.setTables("DetailContentControls");
					sb = new StringBuilder();
					// Segment 1 holds the data type and segment 3 the data type index; both go
					// into the clause unquoted.
					sb.append("DataType = ").append(uri.getPathSegments().get(1))
							.append(" AND DataTypeIndex = ").append(uri.getPathSegments().get(3));
					qb.appendWhere(sb.toString());
					break;
				case EventInfo:
					qb.setTables("EventInfo");
					// The clause keeps rows for instance 0 or the instance in segment 1, then adds
					// the parent condition below.
					sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=")
							.append(uri.getPathSegments().get(1)).append(") AND ")
							.append("EventInfo.ParentEventInfoID");
					String parentEventInfoID = uri.getPathSegments().get(3);
					// A parent id below 1 selects top-level entries: segment "0" produces
					// "ParentEventInfoID<1", while "5" produces "ParentEventInfoID=5". A
					// non-numeric segment makes Integer.valueOf throw NumberFormatException.
					if (Integer.valueOf(parentEventInfoID) < 1) {
						sb.append("<1");
					} else {
						sb.append("=").append(parentEventInfoID);
					}
					qb.appendWhere(sb.toString());
					break;
				case Event:
				case EventWithItemInfo:
					DataType dataType = DataType.Event;
					DataType imageDataType;
					String tableName;

					// For EventWithItemInfo, the rows are items that take part in the event, found
					// through Participants. Images and time associations are then matched against
					// Items, and the image type becomes Item; for Event both refer to Events.
					if (uriCode == UriCode.EventWithItemInfo) {
						tableName = "Items";
						imageDataType = DataType.Item;
						sb.append("Events JOIN Participants ON Events._id = Participants.EventID")
								.append(" JOIN Items ON Participants.ItemID = Items._id");
					} else {
						tableName = "Events";
						imageDataType = dataType;
						sb.append("Events");
					}
					// Only the default image is joined (IsDefault = 1), so an entity with several
					// images still gives one image row instead of one row per image.
					sb.append(" LEFT JOIN ImageAssociations ON ").append(tableName)
							.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ").append(imageDataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					// These are inner joins, so an event whose location, instance or time
					// association row is missing drops out of the result.
					sb.append(" JOIN Locations ON Events.LocationID = Locations._id")
							.append(" JOIN Instances on Locations.InstanceID = Instances._id");

					// join time associations to verify this record has current associated time info
					sb.append("  JOIN TimeAssociations on ").append(tableName)
							.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ").append(dataType);

					// join times for start/end dates
					sb.append("  JOIN Times on TimeAssociations.TimeID = Times._id");

					Boolean bEnabledFlag;

					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					Boolean bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					Boolean bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
					// Event user data hangs off TimeAssociations._id rather than Events._id, so
					// favourites and votes belong to a single time slot of an event. The totals
					// join is only added when the base user-data join was added.
					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON TimeAssociations._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						// Add User Data Totals join if any of the 3 types of user data features are totaled
						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON TimeAssociations._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					// The Notes join exists only when the UseNotes flag is set for this type at
					// index 0, so callers must not project Notes columns otherwise.
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}
					// Map placement for an event goes through its location: annotations are
					// matched with the Location type, then their layer and map are joined.
					sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(DataType.Location.toInt())
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					// Segment 1 is the event id and segment 3 the TimeAssociationID, which pins
					// the result to one scheduled occurrence of the event.
					sb.append("Events._id=").append(uri.getPathSegments().get(1))
							.append(" AND TimeAssociationID=").append(uri.getPathSegments().get(3));

					qb.appendWhere(sb.toString());
					break;
				case Featured:
					// Featured rows pick up their default image, matched with the FeaturedContent
					// type.
					sb.append("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(DataType.FeaturedContent.toInt())
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("(Featured.InstanceID = ")
							.append(uri.getPathSegments().get(1)).append(" OR Featured.InstanceID = 0)");
					qb.appendWhere(sb.toString());
					break;
				case Feedinator:
					qb.setTables("FeedinatorFeeds");
					break;
				case Feeds:
					qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
					// Feeds are chosen by feed type value from segment 3, by way of the FeedTypes
					// join.
					sb.append("FeedTypes.Type = ")
							.append(uri.getPathSegments().get(3));
					qb.appendWhere(sb.toString());
					break;
				case FeedType:
					qb.setTables("FeedTypes");
					sb.append("Type = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case GameTypes:
					// DISTINCT together with GROUP BY GameType returns one row per game type among
					// the games of instance 0 and of the requested instance.
					qb.setDistinct(true);
					qb.setTables("Games");
					qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = " + uri.getPathSegments().get(1));
					groupBy = "GameType";
					break;
				case GenericListItem:
					dataType = DataType.List;
					// Segment 1 is parsed as an integer and used as the index for every flag
					// lookup in this branch. The Lists row itself is chosen by segment 3 in the
					// WHERE clause below.
					itemID = Integer.valueOf(uri.getPathSegments().get(1));
					tableName = "Lists";
					sb.append(tableName)
							.append(" LEFT JOIN ImageAssociations ON ").append(tableName)
							.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ").append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.VotesEnabled);
					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON ").append(tableName)
								.append("._id = UserData.ParentId AND UserData.ParentType = ").append(dataType);

						// Add User Data Totals join if any of the 3 types of user data features are totaled
						bEnabledFlag = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, itemID, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON ").append(tableName)
									.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ").append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, itemID, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON ").append(tableName)
								.append("._id = Notes.ParentID AND Notes.ParentType = ").append(dataType);
					}

					// Unlike the Event branch, every join here is LEFT, so the list row is
					// returned even with no annotation, time association or time.
					sb.append(" LEFT JOIN MapAnnotations ON ").append(tableName)
							.append("._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ").append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on ").append(tableName)
							.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ").append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append(tableName).append("._id = ").append(uri.getPathSegments().get(3));

					qb.appendWhere(sb.toString());

					break;
				case DataTypeList:
				case DataTypeListForParent:
				case DataTypeListEmbedded:
					/*
						The values are in the odd path segments:
						1 -- instanceID
						3 -- DataType
						5 -- DataTypeIndex
						7 -- (parent lists only) ParentType
						9 -- (parent lists only) parentID
					 */

					itemID = Integer.valueOf(uri.getPathSegments().get(1));
					// Segments 1, 3 and 5 are parsed as integers here, so a non-numeric value
					// throws NumberFormatException before any SQL is built. SeedUtils then gives
					// the base table for the data type.
					dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
					int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));

					String table = SeedUtils.getTableNameForDataType(dataType);
					sb = new StringBuilder(table);

					DataType joinDataType = dataType;

					// Parent type and id for lists under a parent or embedded in another data type
					if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
						// Only the parent and embedded routes read segments 7 and 9; the plain
						// list route keeps the None and 0 defaults set above.
						parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
						parentItemID = Integer.valueOf(uri.getPathSegments().get(9));
					}
					sb.append(" LEFT JOIN ImageAssociations ON ").append(table)
							.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ").append(joinDataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					// Events get an inner join to TimeAssociations, which drops events without a
					// time. Other types get LEFT, so rows without a time are kept. The extra
					// spaces this produces do no harm in SQL.
					if (dataType != DataType.Event) {
						sb.append(" LEFT ");
					}
					sb.append(" JOIN TimeAssociations on ").append(table)
							.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ").append(dataType)
							.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					// The instance join string comes from SeedUtils only for the plain list route
					// or for events. The instance filter added further down refers to Instances,
					// so it depends on that join being present.
					if (uriCode == UriCode.DataTypeList || dataType == DataType.Event)
						sb.append(SeedUtils.getJoinStringForInstanceTable(dataType));

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON ");
						// For events, user data and totals hang off TimeAssociations._id, as in
						// the Event branch. For other types they hang off the base table's _id.
						if (dataType.equals(DataType.Event)) {
							sb.append("TimeAssociations");
						} else
							sb.append(table);

						sb.append("._id = UserData.ParentId AND UserData.ParentType = ").append(dataType);

						// Add User Data Totals join if any of the 3 types of user data features are totaled
						bEnabledFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON ");
							if (dataType.equals(DataType.Event)) {
								sb.append("TimeAssociations");
							} else
								sb.append(table);

							sb.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ").append(dataType);
						}
					}


					// Header data is joined for plain and parent lists, with the header type taken
					// from the skin settings for this type and index. Embedded lists skip it.
					if (uriCode != UriCode.DataTypeListEmbedded) {
						ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(
								settings, dataType, dataTypeIndex);
						sb.append(SeedUtils.getJoinStringForHeaderData(headerType, dataType, table, itemID));
					}

					if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
						// Parent and embedded lists take the join that links the child type to the
						// parent type from SeedUtils. The WHERE for the same pair comes from the
						// matching SeedUtils call below.
						sb.append(SeedUtils.getJoinStringForListQueriesWithParent(dataType, parentDataType));
					}

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					// There are three outcomes. A parent or embedded list uses the parent clause,
					// except a Vendor list under a VendorItem. Any other list gets the
					// active-instance filter, unless it is a VendorItem list or a Vendor list
					// under a VendorItem. Those excepted cases start with no condition at all.
					if ((uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) && !(dataType == DataType.Vendor && parentDataType == DataType.VendorItem)) {
						sb.append(SeedUtils.getWhereClauseForListQueriesWithParent(dataType, parentDataType,
								parentItemID));
					} else if (!(dataType == DataType.VendorItem || (dataType == DataType.Vendor && parentDataType == DataType.VendorItem)))
						sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ").append(itemID).append("))");

					// An index of 0 or below means all indexes. A positive index is ANDed on; for
					// lists the column is ListNumber, for example "(Lists.ListNumber = 2)", and
					// for other types it is DataTypeIndex.
					if (dataTypeIndex > 0) {
						if (sb.length() != 0)
							sb.append(" AND ");

						String index = dataType == DataType.List ? "ListNumber" : "DataTypeIndex";
						sb.append(String.format("(%1$s.%2$s = ", table, index)).append(dataTypeIndex).append(")");
					}

					// When the skin setting HidePastEvents is 1, events must start after now minus
					// HidePastEventsInterval seconds, which defaults to 86400. For example, with
					// now at 1,000,000 s and the default interval, the condition is
					// "Times.StartDate > 913600".
					if (dataType == DataType.Event && settings.getInt("HidePastEvents", -1) == 1) {
						Date now = new Date();
						if (sb.length() > 0)
							sb.append(" AND ");
						sb.append("Times.StartDate > ").append(Integer.toString((int) (now.getTime() / 1000 - settings.getInt("HidePastEventsInterval", 86400))));
					}

					// When no condition was built, appendWhere is skipped, so the query relies on
					// the caller's selection alone.
					if (!StringUtils.isNullOrEmpty(sb.toString())) {
						qb.appendWhere(sb.toString());
					}

					break;
				case Instances:
					qb.setTables("Instances");
					// Only active instances are listed. Instance below adds the _id from segment
					// 1, so an inactive instance returns an empty cursor.
					qb.appendWhere("Active=1");
					break;
				case Instance:
					qb.setTables("Instances");
					sb.append("Active=1 AND _id=").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case Item:

					// Item, Sponsor, SubItem, Vendor and VendorItem build the same detail query:
					// the default image, user data and totals gated by flags at index 0, notes
					// gated by UseNotes, then map placement and time info. All of these are LEFT
					// joins, and each branch filters on the _id in segment 1.
					dataType = DataType.Item;

					sb.append("Items LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);

					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}

					sb.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on Items._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
							.append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("Items._id = ").append(uri.getPathSegments().get(1));

					qb.appendWhere(sb.toString());
					break;
				case Links:
					parentItemID = Integer.valueOf(uri.getPathSegments().get(1));
					parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
					qb.setTables("Links");

					// Links are filtered by parent id from segment 1 and parent type from segment
					// 3. The DataType is written through its string form, as the other branches in
					// this method do when they append DataType values.
					sb.append("ParentID = ").append(parentItemID).append(" AND ")
							.append("ParentType = ").append(parentDataType);
					qb.appendWhere(sb.toString());
					break;
				case Locations:
					qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
					// Only locations of active instances are returned, limited to instance 0 or
					// the instance in segment 1.
					sb.append("Instances.Active = 1 AND (");
					sb.append("Instances._id = 0 OR ");
					sb.append("Instances._id = ");
					sb.append(uri.getPathSegments().get(1)).append(")");

					qb.appendWhere(sb.toString());
					break;
				case MenuItems:
				case MenuItemsSubMenu:
				case MenuItemsSliding:
					qb.setTables("MenuItems");
					// Every menu query keeps active items for instance 0 or the instance in
					// segment 1; the three codes differ only in the parent condition appended
					// next.
					sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ").
							append(uri.getPathSegments().get(1)).append(")");

					// The submenu route selects children of the parent id in segment 3. The
					// top-level route treats a ParentMenuItemID of 0 or an empty string as having
					// no parent. The sliding route drops only Type 12 rows whose parent is neither
					// 0 nor empty.
					if (uriCode == UriCode.MenuItemsSubMenu)
						sb.append(" AND ParentMenuItemID = ").append(uri.getPathSegments().get(3));
					else if (uriCode == UriCode.MenuItems)
						sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
					else if (uriCode == UriCode.MenuItemsSliding)
						sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");

					qb.appendWhere(sb.toString());
					break;
				case Note:
					qb.setTables("Notes");
					// ParentType goes through Integer.parseInt, so a non-numeric segment 1 throws
					// NumberFormatException, while segment 3 is placed in the clause as text.
					sb.append("ParentType = ")
							.append(Integer.parseInt(uri.getPathSegments().get(1)))
							.append(" AND ParentID = ")
							.append(uri.getPathSegments().get(3));
					qb.appendWhere(sb.toString());
					break;
                case PushMessageTopics:
                    qb.setTables("PushMessageTopics");
                    break;
                case ScavengerHunts:
                    qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");

                    // Only games whose GameType equals the ScavengerHunt type value are kept, for
                    // instance 0 or the instance in segment 1.
                    sb.append("Games.GameType = ").
                            append(DataType.ScavengerHunt.toInt()).append(" AND (")
                            .append("Games.InstanceID = 0 OR ")
                            .append("Games.InstanceID = ").append(uri.getPathSegments().get(1))
                            .append(")");

                    qb.appendWhere(sb.toString());
                    // The LEFT join to ScavengerItems produces one row per item. Grouping by
                    // Games._id folds them back to one row per hunt, and games without items still
                    // appear.
                    groupBy = "Games._id";
                    break;
                case ScavengerHunt:
                    // A single hunt by the id in segment 1, with its items and its map joined on.
                    // There is no grouping, so the cursor has one row per item.
                    qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id"
									+ " LEFT JOIN Maps ON Games.MapId = Maps._id");
					sb.append("Games._id = ")
							.append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case ScavengerList:
					// Scavenger items are matched to images with the ScavengerHunt type rather
					// than a type of their own. ScavengerList filters by GameID, and ScavengerItem
					// below filters by the item _id, both taken from segment 1.
					sb.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(DataType.ScavengerHunt)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					qb.setTables(sb.toString());
					sb = new StringBuilder();
					sb.append("ScavengerItems.GameID = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case ScavengerItem:
					sb.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(DataType.ScavengerHunt)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					qb.setTables(sb.toString());
					sb = new StringBuilder();
					sb.append("ScavengerItems._id = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case Settings:
					qb.setTables("Settings");
					break;
				case Sponsor:
					dataType = DataType.Sponsor;
					// Built the same way as the Item branch, over Sponsors with the Sponsor type.
					sb.append("Sponsors LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);

					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}

					sb.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on Sponsors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
							.append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("Sponsors._id = ").append(uri.getPathSegments().get(1));

					qb.appendWhere(sb.toString());
					break;
				case Stories:
					// No fixed clause is added, so rows are filtered only by the caller's
					// selection; a null selection returns every cached story together with its
					// feed and feed type columns.
					qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id"
									+ " JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
					break;
				case Story:
					qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id"
									+ " JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
					sb.append("StoryCache._id=").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case SubItem:

					// Built the same way as the Item branch, over SubItems with the SubItem type.
					dataType = DataType.SubItem;

					sb.append("SubItems LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);

					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON SubItems._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON SubItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON SubItems._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}

					sb.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
							.append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("SubItems._id = ").append(uri.getPathSegments().get(1));

					qb.appendWhere(sb.toString());
					break;
				case Ticker:
					qb.setTables("StoryCache");
					// The feed id is a constant in this branch, so none of the URI's segments are
					// read.
					sb.append("StoryCache.FeedID = ").append(25261);
					qb.appendWhere(sb.toString());
					break;
				case TiledMap:
					qb.setTables("Maps");
					// The file name is quoted through DatabaseUtils.sqlEscapeString, so a name
					// containing a single quote cannot end the literal early.
					sb.append("FileName = ").append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
					qb.appendWhere(sb.toString());
					break;
				case TiledMapAnnotations:
					qb.setTables("MapAnnotations");
					// Annotations are chosen by the layer id in segment 1. TiledMapFlags and
					// TiledMapLayers below filter MapPins and MapLayers by the map id in segment
					// 1.
					sb.append("LayerID = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case TiledMapFlags:
					qb.setTables("MapPins");
					sb.append("MapID = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case TiledMapLayers:
					qb.setTables("MapLayers");
					sb.append("MapID = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case TiledMapSearch:
					sb.append("MapAnnotations")
							.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
							.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
					qb.setTables(sb.toString());
					String srchString = uri.getPathSegments().get(3);
					// The term is trimmed before escaping. sqlEscapeString doubles embedded quotes
					// and wraps the result in quotes. For example, "O'Hare" becomes 'O''Hare';
					// once the outer quotes are removed, it is placed inside LIKE '%O''Hare%'.
					srchString = DatabaseUtils.sqlEscapeString(srchString.trim());
					// strip the quotes added by sqlEscapeString so the text can be used inside LIKE '%...%'
					srchString = srchString.substring(1, srchString.length() - 1);
					sb = new StringBuilder();
					// The search is limited to the map whose _id is in segment 1, while the term
					// comes from segment 3.
					sb.append("Maps._id = ").append(uri.getPathSegments().get(1))
							.append(" AND MapAnnotations.Name LIKE '%")
							.append(srchString).append("%'");
					qb.appendWhere(sb.toString());
					break;
				case TimeIntervals:
					qb.setTables("TimeIntervals");
					sb.append("TimeIntervals.InstanceId = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				case Times:
					// The aliases T and TA mean that callers' projections and selections must use
					// these short names, not Times or TimeAssociations.
					sb.append("Times T  JOIN TimeAssociations TA ON T._id = TA.TimeId");
					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("TA.ParentId = ");
					sb.append(uri.getPathSegments().get(3));
					sb.append(" AND TA.ParentType = ");
					sb.append(uri.getPathSegments().get(5));
					qb.appendWhere(sb.toString());
					break;
				case Timespan:
				case TimespanForParent:
					/*
						Path segments used:
						1 -- instanceID
						4 -- DataTypeIndex
						6 -- TimeIntervalID
						7 -- (parent only) ParentType
						9 -- (parent only) parentID
					*/
					String instanceID = uri.getPathSegments().get(1);
					dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
					String timeIntervalID = uri.getPathSegments().get(6);

					if (uriCode == UriCode.TimespanForParent) {
						parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
						parentItemID = Integer.valueOf(uri.getPathSegments().get(9));
					}

					// Times are bucketed into the interval by a half-open range. With TI.StartDate
					// 1000 and TI.EndDate 2000, times starting at 1000 or 1999 fall inside, while
					// one starting at 2000 belongs to the next interval.
					sb.append("TimeIntervals TI LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ")
							.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ")
							.append("LEFT JOIN Events E ON TA.ParentType = ").append(DataType.Event)
							.append(" AND TA.ParentID = E._id ");

					// After the LEFT joins this is an inner join, so intervals that contain no
					// event with a location produce no rows. An empty timespan therefore yields an
					// empty cursor rather than a row with NULL event columns.
					sb.append("JOIN Locations ON Locations._id = E.LocationID ");

					sb.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ");

					// User data is always joined here, without checking any flags, and keyed on
					// the time association as in the event branches.
					sb.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = ")
							.append(DataType.Event.toInt());

					if (uriCode == UriCode.TimespanForParent)
						sb.append(SeedUtils.getJoinStringForListQueriesWithParent(DataType.Event, parentDataType));

					qb.setTables(sb.toString());

					// This uses the same active-instance filter as the list branches. It is
					// followed by the optional event index, the interval id from segment 6 and,
					// for the parent route, the SeedUtils parent clause.
					sb = new StringBuilder();
					sb.append("(Instances._id IS NULL OR ");
					sb.append("(Instances.Active=1 AND Instances._id = ").append(instanceID).append("))");

					if (dataTypeIndex > 0) {
						sb.append(" AND E.DataTypeIndex = ").append(dataTypeIndex);
					}

					sb.append(" AND TI._id = ").append(timeIntervalID);

					if (uriCode == UriCode.TimespanForParent)
						sb.append(" AND ").append(SeedUtils.getWhereClauseForListQueriesWithParent(DataType.Event, parentDataType, parentItemID));

					qb.appendWhere(sb.toString());
					break;
				case UserData:
					qb.setTables("UserData");
					sb = new StringBuilder();
					// These user-data routes read segments 2 and 4 for parent id and type, unlike
					// most routes, which use odd segments. The delete and update UserData branches
					// read the same two segments.
					sb.append("ParentID = ").append(uri.getPathSegments().get(2));
					sb.append(" AND ParentType = ").append(uri.getPathSegments().get(4));
					qb.appendWhere(sb.toString());
					break;
				case Vendor:

					// Built the same way as the Item branch, over Vendors with the Vendor type.
					dataType = DataType.Vendor;

					sb.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);

					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}

					sb.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on Vendors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
							.append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");


					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("Vendors._id = ").append(uri.getPathSegments().get(1));

					qb.appendWhere(sb.toString());
					break;
				case VendorItem:

					// Built the same way as the Item branch, over VendorItems with the VendorItem
					// type.
					dataType = DataType.VendorItem;

					sb.append("VendorItems LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
							.append(dataType)
							.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

					/*************************
					 * Join additional tables for user data info
					 *************************/
					// Add User Tracking join if any of the 3 types of user data features are enabled
					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);

					if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
						sb.append(" LEFT JOIN UserData ON VendorItems._id = UserData.ParentId AND UserData.ParentType = ")
								.append(dataType);

						bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						bUserVotingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						bSurveysEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
						if (bEnabledFlag || bUserVotingEnabled || bSurveysEnabled) {
							sb.append(" LEFT JOIN UserDataTotals ON VendorItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
									.append(dataType);
						}
					}

					bEnabledFlag = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
					if (bEnabledFlag) {
						sb.append(" LEFT JOIN Notes ON VendorItems._id = Notes.ParentID AND Notes.ParentType = ")
								.append(dataType);
					}

					sb.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
							.append(dataType)
							.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					// join time associations for associated time info
					sb.append(" LEFT JOIN TimeAssociations on VendorItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
							.append(dataType);

					// join times for start/end dates
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

					qb.setTables(sb.toString());

					sb = new StringBuilder();
					sb.append("VendorItems._id = ").append(uri.getPathSegments().get(1));

					qb.appendWhere(sb.toString());
					break;
				case Weather:
					qb.setTables("WeatherItems");
					sb.append("WeatherItems.InstanceID = ").append(uri.getPathSegments().get(1));
					qb.appendWhere(sb.toString());
					break;
				default:
					// Any code without a branch here, including the write-only routes, fails with
					// IllegalArgumentException instead of returning a cursor.
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// SQLiteQueryBuilder ANDs the clause given to appendWhere with the caller's selection.
			// selectionArgs bind only the placeholders in that selection, because the fixed clause
			// has its values written in. groupBy is set only by the GameTypes and ScavengerHunts
			// branches, and there is no HAVING clause.
			c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
		}

		if (c != null) {
			// Registering the request URI on the cursor lets notifyChange calls from the write
			// methods reach loaders holding this cursor. A null cursor from a failed Sql route is
			// skipped.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {

		// Single-row routes return cursor.item types, and collection routes return cursor.dir
		// types.
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		switch (uriCode) {
			case Ads:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
            case CellButtonFormat:
                return "vnd.android.cursor.dir/vnd.seedlabs.cellbuttonformat";
            case CellLineFormat:
                return "vnd.android.cursor.dir/vnd.seedlabs.celllineformat";
            case DataTypeList:
            case DataTypeListForParent:
                // List routes report a type based on the data type in segment 3. Types not listed
                // below fall back to the ad collection type instead of throwing.
                DataType dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				switch (dataType) {
					case Event:
						return "vnd.android.cursor.dir/vnd.seedlabs.event";
                    case Item:
                        return "vnd.android.cursor.dir/vnd.seedlabs.item";
					case List:
						return "vnd.android.cursor.dir/vnd.seedlabs.list";
                    case Sponsor:
                        return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
                    case SubItem:
                        return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
                    case Vendor:
                        return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
                    case VendorItem:
                        return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
                    default:
						return "vnd.android.cursor.dir/vnd.seedlabs.ad";
				}
            case Event:
                return "vnd.android.cursor.item/vnd.seedlabs.event";
			case Feeds:
				return "vnd.android.cursor.dir/vnd.seedlabs.feed";
			case Instances:
				return "vnd.android.cursor.dir/vnd.seedlabs.instance";
            case Item:
                return "vnd.android.cursor.item/vnd.seedlabs.item";
			case Locations:
				return "vnd.android.cursor.dir/vnd.seedlabs.location";
            case MenuItems:
            case MenuItemsSubMenu:
            case MenuItemsSliding:
                return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
            case PushMessageTopics:
                return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
			case ScavengerList:
				return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
            case Sponsor:
                return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
            case Stories:
                return "vnd.android.cursor.dir/vnd.seedlabs.story";
            case Story:
                return "vnd.android.cursor.item/vnd.seedlabs.story";
            case SubItem:
                return "vnd.android.cursor.item/vnd.seedlabs.subitem";
			case Vendor:
				return "vnd.android.cursor.item/vnd.seedlabs.vendor";
			case VendorItem:
				return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
			// Routes without an entry, such as DataTypeListEmbedded, Settings and the map routes,
			// make getType throw IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// values is logged through toString before anything else, so it must not be null.
		LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		long rowId;

		String eventname = SeedPreferences.getSelectedSkin(getContext());
		boolean isChildDataBase = !(eventname.equals(EventApplication.getClientEventID()));
		String requiredDatabase;
		// This is the same file-name check and reopen as in query. It has to run before
		// getWritableDatabase, so that the row lands in the selected skin's database.
		if (isChildDataBase || EventApplication.getDatabaseVersion(getContext()) == DBHelper.NO_VERSION) {
			requiredDatabase = String.format("%1$s.sqlite", eventname);
		} else {
			requiredDatabase = String.format("%1$s_%2$s.sqlite", eventname,
					EventApplication.getDatabaseVersion(getContext()));
		}

		if (!mOpenHelper.getDBName().equalsIgnoreCase(requiredDatabase)) {
			mOpenHelper.close();
			if (isChildDataBase)
				mOpenHelper = new DBHelper(getContext(), eventname);
			else
				mOpenHelper = new DBHelper(getContext(), eventname, EventApplication.getDatabaseVersion(getContext()));
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// The target table depends only on the code; the URI's segments are not read.
		// ScavengerList writes to StoryCache, the same table as Story, and codes not listed fall
		// to the default, which writes to Ads.
		switch (uriCode) {
			case Ads:
				rowId = db.insert("Ads", null, values);
				break;
			case ScavengerList:
				rowId = db.insert("StoryCache", null, values);
				break;
			case ScavengerItem:
				rowId = db.insert("ScavCompletes", null, values);
				break;
			case Story:
				rowId = db.insert("StoryCache", null, values);
				break;
			case TiledMapFlags:
				rowId = db.insert("MapPins", null, values);
				break;
			case Note:
				rowId = db.insert("Notes", null, values);
				break;
			case Vendor:
				rowId = db.insert("Vendors", null, values);
				break;
			case Weather:
				rowId = db.insert("WeatherItems", null, values);
				break;
            case BeaconLogs:
                rowId = db.insert("BeaconLogs", null, values);
                break;
            case CTMapDropPin:
				rowId = db.insert("CTMapDropPins", null, values);
				break;
			case UserDataTotals:
				rowId = db.insert("UserDataTotals", null, values);
				break;
			case UserData:
				rowId = db.insert("UserData", null, values);
				break;
			default:
				rowId = db.insert("Ads", null, values);
		}
		// SQLiteDatabase.insert returns -1 when the insert fails, which is turned into an
		// SQLException here so callers never get back a URI for a row that does not exist.
		if (rowId < 0)
			throw new SQLException("Failed to insert row into " + uri);

		// The new row id is appended as a final segment. For example, a note inserted as row 42
		// gets back the request URI followed by "/42", and observers are notified on that URI.
		Uri newUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		int count;

		// This is the same database selection as in query and insert.
		String eventname = SeedPreferences.getSelectedSkin(getContext());

		boolean isChildDataBase = (!eventname.equals(EventApplication.getClientEventID()));
		String requiredDatabase;
		if (isChildDataBase || EventApplication.getDatabaseVersion(getContext()) == DBHelper.NO_VERSION) {
			requiredDatabase = String.format("%1$s.sqlite", eventname);
		} else {
			requiredDatabase = String.format("%1$s_%2$s.sqlite", eventname,
					EventApplication.getDatabaseVersion(getContext()));
		}

		if (!mOpenHelper.getDBName().equalsIgnoreCase(requiredDatabase)) {
			mOpenHelper.close();
			if (isChildDataBase)
				mOpenHelper = new DBHelper(getContext(), eventname);
			else
				mOpenHelper = new DBHelper(getContext(), eventname, EventApplication.getDatabaseVersion(getContext()));
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		StringBuilder sb = new StringBuilder();

		// Apart from UserData, the caller's selection is passed straight through; a null or empty
		// selection deletes every row of the mapped table.
		switch (uriCode) {
			case ScavengerList:
				count = db.delete("StoryCache", selection, selectionArgs);
				break;
			case Story:
				count = db.delete("StoryCache", selection, selectionArgs);
				break;
			case TiledMapFlags:
				count = db.delete("MapPins", selection, selectionArgs);
				break;
			case Note:
				count = db.delete("Notes", selection, selectionArgs);
				break;
			case Weather:
				count = db.delete("WeatherItems", selection, selectionArgs);
				break;
			case CTMapDropPin:
				count = db.delete("CTMapDropPins", selection, selectionArgs);
				break;
			case UserDataTotals:
				count = db.delete("UserDataTotals", selection, selectionArgs);
				break;
			case UserData:
				// The caller's selection is parenthesised and ANDed with the parent filter, so it
				// can only narrow the rows removed. For example, "Type = ?" becomes "(Type = ?)
				// AND (ParentID = 7 AND ParentType = 3)", with the ids taken from segments 2 and
				// 4.
				if (!TextUtils.isEmpty(selection))
					sb.append("(").append(selection).append(") AND ");
				sb.append("(ParentID = ").append(uri.getPathSegments().get(2)).
						append(" AND ParentType = ").append(uri.getPathSegments().get(4))
						.append(")");
				count = db.delete("UserData", sb.toString(), selectionArgs);
				break;
			default:
				// Codes without a branch here throw IllegalArgumentException before anything is
				// deleted.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// As in insert, values is logged first, so it must not be null.
		LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		int count = 0;
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		// Only the Sql route turns this off, since raw statements are not tied to the URI's table.
		boolean notify = true;

		String eventname = SeedPreferences.getSelectedSkin(getContext());
		boolean isChildDataBase = !(eventname.equals(EventApplication.getClientEventID()));
		String requiredDatabase;
		// This is the same database selection as in the other data methods.
		if (isChildDataBase || EventApplication.getDatabaseVersion(getContext()) == DBHelper.NO_VERSION) {
			requiredDatabase = String.format("%1$s.sqlite", eventname);
		} else {
			requiredDatabase = String.format("%1$s_%2$s.sqlite", eventname,
					EventApplication.getDatabaseVersion(getContext()));
		}

		if (!mOpenHelper.getDBName().equalsIgnoreCase(requiredDatabase)) {
			mOpenHelper.close();
			if (isChildDataBase)
				mOpenHelper = new DBHelper(getContext(), eventname);
			else
				mOpenHelper = new DBHelper(getContext(), eventname, EventApplication.getDatabaseVersion(getContext()));
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (uriCode) {
			case TiledMapFlags:
				count = db.update("MapPins", values, selection, selectionArgs);
				break;
			case TiledMapLayers:

				// sb is declared inside this case, but its scope covers the whole switch, so the
				// later cases assign it a new builder rather than declaring their own.
				StringBuilder sb = new StringBuilder();
				// The row is pinned by the _id in segment 1, and a caller's selection can only
				// narrow it further. For example, id 4 with selection "x = ?" gives "_id = 4 AND
				// (x = ?)". CTMapDropPin and Asset below follow the same pattern.
				sb.append("_id = ").append(uri.getPathSegments().get(1));
				if (!StringUtils.isNullOrEmpty(selection))
					sb.append(" AND ").append("(").append(selection).append(")");
				count = db.update("MapLayers", values, sb.toString(), selectionArgs);
				break;
			case Note:
				count = db.update("Notes", values, selection, selectionArgs);
				break;
			case ScavengerItem:
				count = db.update("ScavengerItems", values, selection, selectionArgs);
				break;
			case CTMapDropPin:
				sb = new StringBuilder();
				sb.append("_id = ").append(uri.getPathSegments().get(1));
				if (!StringUtils.isNullOrEmpty(selection))
					sb.append(" AND ").append("(").append(selection).append(")");
				count = db.update("CTMapDropPins", values, sb.toString(), selectionArgs);
				break;
			case UserDataTotals:
				count = db.update("UserDataTotals", values, selection, selectionArgs);
				break;
			case UserData:
				sb = new StringBuilder();
				if (!TextUtils.isEmpty(selection))
					sb.append("(").append(selection).append(") AND ");
				// These are the same ParentID and ParentType conditions as in the delete branch,
				// read from segments 2 and 4.
				sb.append("(ParentID = ").append(uri.getPathSegments().get(2)).
						append(" AND ParentType = ").append(uri.getPathSegments().get(4))
						.append(")");
				count = db.update("UserData", values, sb.toString(), selectionArgs);
				break;
			case Asset:
				sb = new StringBuilder();
				sb.append("_id = ").append(uri.getPathSegments().get(1));
				if (!StringUtils.isNullOrEmpty(selection))
					sb.append(" AND ").append("(").append(selection).append(")");
				count = db.update("Assets", values, sb.toString(), selectionArgs);
				break;
			// The statement comes from the "sql" key in values and runs through execSQL. count is
			// 1 only if execSQL returns without throwing; on failure it stays 0 and the exception
			// is only logged.
			case Sql:
				notify = false;
				try {
					db.execSQL(values.getAsString("sql"));
					count = 1;
				} catch (Exception ex) {
					Log.w(TAG, ex);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Every successful route except Sql notifies on the request URI, even when no row changed.
		if (notify) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Runs all operations inside one database transaction. Each operation calls back into insert,
	 * update or delete on this provider; Java monitors are reentrant, so those synchronized calls
	 * proceed on the thread that already holds the lock.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// The helper is checked and reopened before the transaction begins. The nested calls then
		// compute the same file name and reuse the same database, which keeps them inside this
		// transaction.
		String eventname = SeedPreferences.getSelectedSkin(getContext());
		boolean isChildDataBase = !(eventname.equals(EventApplication.getClientEventID()));
		String requiredDatabase;
		if (isChildDataBase || EventApplication.getDatabaseVersion(getContext()) == DBHelper.NO_VERSION) {
			requiredDatabase = String.format("%1$s.sqlite", eventname);
		} else {
			requiredDatabase = String.format("%1$s_%2$s.sqlite", eventname,
					EventApplication.getDatabaseVersion(getContext()));
		}

		if (!mOpenHelper.getDBName().equalsIgnoreCase(requiredDatabase)) {
			mOpenHelper.close();
			if (isChildDataBase)
				mOpenHelper = new DBHelper(getContext(), eventname);
			else
				mOpenHelper = new DBHelper(getContext(), eventname, EventApplication.getDatabaseVersion(getContext()));
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try {
					// Passing results and the index lets an operation refer to the results of
					// earlier operations in the batch. A failed operation leaves a null entry at
					// its position.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception ex) {
					// a failing operation is skipped; the rest of the batch still runs
				}
			}
			// The transaction is marked successful even when some operations failed, so everything
			// that did apply is committed together.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// endTransaction commits if setTransactionSuccessful was reached, and otherwise rolls
			// back every change made in the batch.
			db.endTransaction();
		}
	}
}
