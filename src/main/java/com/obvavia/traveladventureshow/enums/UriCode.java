/*
 * Names the URI kinds the content provider matches. Each value's ordinal is its UriMatcher code,
 * so the order of the constants is the code numbering.
 */
package com.obvavia.traveladventureshow.enums;

import android.content.UriMatcher;

/**
 * The kinds of URI EventContentProvider serves. A value's ordinal is its UriMatcher code.
 */
public enum UriCode {
	/**
	 * Inserting or reordering constants renumbers every later code, so the matcher's patterns must
	 * change with them. NoMatch has no pattern.
	 */
	Ads, Assets, Asset, Beacon, BeaconTimes, BeaconGroups, BeaconLogs, BeaconLogsGroups,
	CellButtonFormat, CellLineFormat, CTMapDropPin, DataTypeList, DataTypeListForParent,
	DataTypeListEmbedded, DetailContentControls, EventInfo, Event, EventWithItemInfo, Featured,
	Feedinator, Feeds, FeedType, GameTypes, GenericListItem, Instances, Instance, Item, Links,
	Locations, MenuItems, MenuItemsSubMenu, MenuItemsSliding, Note, PushMessageTopics,
	ScavengerHunts, ScavengerHunt, ScavengerList, ScavengerItem, Settings, Sponsor, Sql, Stories,
	Story, SubItem, Ticker, TiledMap, TiledMapAnnotations, TiledMapFlags, TiledMapLayers,
	TiledMapLayer, TiledMapSearch, TimeIntervals, Times, Timespan, TimespanForParent, UserData,
	UserDataTotals, Vendor, VendorItem, Weather,
	/**
	 * A URI that no pattern matches.
	 */
	NoMatch;

	public static UriCode fromInt(int code) {
		// UriMatcher.NO_MATCH is -1, so it is mapped before indexing; any other code outside the
		// ordinals throws ArrayIndexOutOfBoundsException.
		return code == UriMatcher.NO_MATCH ? NoMatch : values()[code];
	}
}
