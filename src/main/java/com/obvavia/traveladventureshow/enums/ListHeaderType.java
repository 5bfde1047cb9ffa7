package com.obvavia.traveladventureshow.enums;

import com.obvavia.traveladventureshow.util.SeedPreferences;

/**
 * What a list's section headers show.
 */
public enum ListHeaderType {
	None,
	/**
	 * The day (the show's time interval) each row starts in.
	 */
	Day;

	/**
	 * The header type set for the list of a data type and index, as the ordinal under
	 * "ListHeaderType_<dataType>_<dataTypeIndex>"; None when nothing is set.
	 */
	public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings, DataType dataType, int dataTypeIndex) {
		return values()[settings.getInt(SeedPreferences.getListSettingKey("ListHeaderType", dataType, dataTypeIndex), None.ordinal())];
	}
}
