package com.obvavia.traveladventureshow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvavia.traveladventureshow.EventApplication;
import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.enums.DetailSettingsFlags;
import com.obvavia.traveladventureshow.enums.UserDataFlags;

import java.util.HashSet;
import java.util.Set;

/**
 * The settings of one event (skin), kept in the shared preferences named after it. Which skin is
 * selected is kept in the app's default preferences under PREF_SELECTED_SKIN.
 */
public class SeedPreferences {
	public static final String PREF_SELECTED_SKIN = "com.obvavia.traveladventureshow.SeedPreferences.SelectedSkin";

	/**
	 * The application context last seen, for hasFlag, which is handed none.
	 */
	private static Context sContext;

	private final SharedPreferences mPreferences;

	private SeedPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/**
	 * The selected skin: the client event until another skin is selected.
	 */
	public static String getSelectedSkin(Context context) {
		sContext = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_SELECTED_SKIN, EventApplication.getClientEventID());
	}

	public static SeedPreferences getSettings(Context context, String name) {
		sContext = context.getApplicationContext();
		return new SeedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	/**
	 * The key under which a setting of the list of a data type and index is kept.
	 */
	public static String getListSettingKey(String name, DataType dataType, int dataTypeIndex) {
		return name + "_" + dataType.toInt() + "_" + dataTypeIndex;
	}

	/**
	 * Whether the selected skin's settings switch the flag on for a data type and index. The flags
	 * are kept as one bit mask each, with bit n for the flag of ordinal n.
	 */
	public static boolean hasFlag(DataType dataType, int dataTypeIndex, UserDataFlags flag) {
		return hasFlag("UserDataFlags", dataType, dataTypeIndex, flag.ordinal());
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, DetailSettingsFlags flag) {
		return hasFlag("DetailSettingsFlags", dataType, dataTypeIndex, flag.ordinal());
	}

	private static boolean hasFlag(String name, DataType dataType, int dataTypeIndex, int bit) {
		SeedPreferences settings = getSettings(sContext, getSelectedSkin(sContext));
		return (settings.getInt(getListSettingKey(name, dataType, dataTypeIndex), 0) & (1 << bit)) != 0;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	/**
	 * A copy of the stored set, so that callers can change it and save it again; the set that
	 * SharedPreferences hands out must not be changed.
	 */
	public Set<String> retrieveStringSet(String key, Set<String> defValue) {
		Set<String> set = mPreferences.getStringSet(key, null);
		return set == null ? defValue : new HashSet<String>(set);
	}

	public void saveStringSet(String key, Set<String> value) {
		mPreferences.edit().putStringSet(key, value).commit();
	}

	public Editor edit() {
		return new Editor(mPreferences.edit());
	}

	public static class Editor {
		private final SharedPreferences.Editor mEditor;

		private Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putInt(String key, int value) {
			mEditor.putInt(key, value);
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
