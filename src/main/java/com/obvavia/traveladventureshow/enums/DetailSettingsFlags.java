package com.obvavia.traveladventureshow.enums;

/**
 * The detail screen features a data type can have switched on in the settings. See
 * SeedPreferences.hasFlag.
 */
public enum DetailSettingsFlags {
	UseNotes
}
