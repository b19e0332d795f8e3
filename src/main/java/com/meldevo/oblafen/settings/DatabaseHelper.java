/*
 * Opens the SQLite database that stores user preferences as name/value text rows, and creates the
 * preferences table on first open.
 */
package com.meldevo.oblafen.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldevo.utils.Log;

class DatabaseHelper extends SQLiteOpenHelper {
	DatabaseHelper(Context context) {
		super(context, "com.meldevo.oblafen.user.preferences.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.logMessage("DatabaseController: onUpgrade: oldVersion=", oldVersion,
				", newVersion=", newVersion);
		// Any version change drops every stored preference, and onCreate then rebuilds the empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS preferences");
		onCreate(db);
	}
}
