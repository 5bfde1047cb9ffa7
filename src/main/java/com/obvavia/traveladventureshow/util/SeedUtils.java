package com.obvavia.traveladventureshow.util;

import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.enums.ListHeaderType;

/**
 * The pieces of SQL that EventContentProvider's list queries are built from.
 */
public class SeedUtils {

	public static String getTableNameForDataType(DataType dataType) {
		switch (dataType) {
			case Event:
				return "Events";
			case Item:
				return "Items";
			case SubItem:
				return "SubItems";
			case Sponsor:
				return "Sponsors";
			case Vendor:
				return "Vendors";
			case VendorItem:
				return "VendorItems";
			case List:
				return "Lists";
			case Location:
				return "Locations";
			default:
				throw new IllegalArgumentException("No list of data type " + dataType);
		}
	}

	/**
	 * Joins Instances, for the provider's filter by show. Events belong to a show through their
	 * location; the other data types hold the show's id themselves.
	 */
	public static String getJoinStringForInstanceTable(DataType dataType) {
		if (dataType == DataType.Event) {
			return " LEFT JOIN Locations ON Events.LocationID = Locations._id"
					+ " LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		}
		return " LEFT JOIN Instances ON " + getTableNameForDataType(dataType) + ".InstanceID = Instances._id";
	}

	/**
	 * Joins what a list's section headers show. A day header needs the show's time interval that
	 * each row starts in, joined as the Timespan query joins them; no other header needs more
	 * than the list's own tables.
	 */
	public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String table, int instanceID) {
		if (headerType == ListHeaderType.Day) {
			return " LEFT JOIN TimeIntervals ON Times.StartDate >= TimeIntervals.StartDate"
					+ " AND Times.StartDate < TimeIntervals.EndDate AND TimeIntervals.InstanceId = " + instanceID;
		}
		return "";
	}

	public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentDataType) {
		return getParentLink(dataType, parentDataType)[0];
	}

	public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentDataType, int parentItemID) {
		return getParentLink(dataType, parentDataType)[1] + " = " + parentItemID;
	}

	/**
	 * The join from a list to its parent and the column that holds the parent's id. Events at a
	 * location name the Locations table that both the event lists and the Timespan query join,
	 * as the latter calls the events table E.
	 */
	private static String[] getParentLink(DataType dataType, DataType parentDataType) {
		if (dataType == DataType.Event && parentDataType == DataType.Item)
			return new String[]{" JOIN Participants ON Events._id = Participants.EventID", "Participants.ItemID"};
		if (dataType == DataType.Item && parentDataType == DataType.Event)
			return new String[]{" JOIN Participants ON Items._id = Participants.ItemID", "Participants.EventID"};
		if (dataType == DataType.Event && parentDataType == DataType.Location)
			return new String[]{"", "Locations._id"};
		if (dataType == DataType.VendorItem && parentDataType == DataType.Vendor)
			return new String[]{"", "VendorItems.VendorID"};
		if (dataType == DataType.Vendor && parentDataType == DataType.VendorItem)
			return new String[]{" JOIN VendorItems ON Vendors._id = VendorItems.VendorID", "VendorItems._id"};
		throw new IllegalArgumentException("No list of data type " + dataType + " under data type " + parentDataType);
	}
}
