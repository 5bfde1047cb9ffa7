package com.obvavia.traveladventureshow;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.obvavia.traveladventureshow.data.DBHelper;

/**
 * Rows and settings for the tests, written straight into the client event's database and
 * preferences.
 */
public class TestData {

	public static SQLiteDatabase database(Context context) {
		return new DBHelper(context, EventApplication.getClientEventID(),
				EventApplication.getDatabaseVersion(context)).getWritableDatabase();
	}

	/**
	 * Inserts a row from column, value pairs and returns its id.
	 */
	public static long insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return db.insert(table, "_id", values);
	}

	/**
	 * Stores settings of the client event from key, value pairs: Integer values as ints, others
	 * as strings.
	 */
	public static void settings(Context context, Object... keysAndValues) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				EventApplication.getClientEventID(), Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Integer) {
				editor.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
			} else {
				editor.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
			}
		}
		editor.commit();
	}
}
