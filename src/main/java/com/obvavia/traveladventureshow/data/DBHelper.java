package com.obvavia.traveladventureshow.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens an event's database, "<name>.sqlite" or, for a versioned one, "<name>_<version>.sqlite".
 * A new database gets the schema in the app's assets.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * The version that stands for a file name without one.
	 */
	public static final int NO_VERSION = -100;
	private static final String SCHEMA_ASSET = "schema.sql";

	private final Context mContext;

	public DBHelper(Context context, String name) {
		this(context, name, NO_VERSION);
	}

	public DBHelper(Context context, String name, int version) {
		super(context, version == NO_VERSION ? name + ".sqlite" : name + "_" + version + ".sqlite", null, 1);
		mContext = context;
	}

	public String getDBName() {
		return getDatabaseName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = mContext.getAssets().open(SCHEMA_ASSET);
			// Statements end with ';'; the comment lines before them are removed first.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String schema = scanner.hasNext() ? scanner.next() : "";
			in.close();
			for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		} catch (IOException ex) {
			throw new SQLException("Could not read the schema " + SCHEMA_ASSET, ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A new version of the bundled database comes under a new file name, so there is nothing
		// to upgrade in place.
	}
}
