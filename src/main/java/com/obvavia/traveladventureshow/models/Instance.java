package com.obvavia.traveladventureshow.models;

import com.obvavia.traveladventureshow.util.SeedPreferences;

/**
 * A show (instance) of the event.
 */
public class Instance {
	public static final String PREF_SELECTED_INSTANCE_ID = "com.obvavia.traveladventureshow.Instance.SelectedInstanceId";

	/**
	 * The selected show's id, or 0 while none is selected.
	 */
	public static long getSelectedInstanceId(SeedPreferences settings) {
		return settings.getInt(PREF_SELECTED_INSTANCE_ID, 0);
	}
}
