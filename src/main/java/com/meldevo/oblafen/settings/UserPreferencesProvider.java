/*
 * Exposes the preferences table through a content provider. URIs under one authority match either
 * the whole table or a single row chosen by numeric id. Each operation gets its database from the
 * helper that onCreate creates. Insert accepts only the table URI and returns a row URI built on
 * the contract's content URI. Delete, insert and update notify the content resolver, and query
 * cursors watch the requested URI, so observers see changes.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import oblafen.netconfig.PreferenceContract;

public class UserPreferencesProvider extends ContentProvider {
	/**
	 * Codes that sUriMatcher returns: 1 for the table path and 2 for a path that ends in a numeric
	 * id.
	 */
	public static final int PREFERENCE_ENTRIES = 1;
	public static final int PREFERENCE_ENTRIES_ID = 2;

	private static final UriMatcher sUriMatcher;
	// Maps the content URIs to the requested operation
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("oblafen.preferences.content", "preference", PREFERENCE_ENTRIES);
		// '#' matches only a numeric segment, so preference/abc gives NO_MATCH and the operations
		// throw.
		sUriMatcher.addURI("oblafen.preferences.content", "preference/#",
				PREFERENCE_ENTRIES_ID);
	}

	/**
	 * These are the same name and version that DatabaseHelper passes to SQLiteOpenHelper.
	 */
	private static final String DATABASE_NAME = "com.meldevo.oblafen.user.preferences.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Assigned in onCreate. Every operation asks it for a database, so none can run before
	 * onCreate.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case PREFERENCE_ENTRIES:
			count = db
					.delete("preferences", where, whereArgs);
			break;

		case PREFERENCE_ENTRIES_ID:
			// Segment 1 is the id that '#' matched. For preference/7 with where "name=?" this
			// builds _id=7 AND (name=?), and whereArgs still bind only the caller's placeholders.
			String segment = uri.getPathSegments().get(1);
			count = db.delete(
					"preferences",
					"_id"
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The request URI is notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String MimeType = null;
		switch (sUriMatcher.match(uri)) {
		case PREFERENCE_ENTRIES:
			MimeType = "vnd.android.cursor.dir/oblafen.preferences.content";
			break;

		case PREFERENCE_ENTRIES_ID:
			MimeType = "vnd.android.cursor.item/oblafen.preferences.content";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return MimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// A row URI is rejected here because new ids come from AUTOINCREMENT.
		if (sUriMatcher.match(uri) != PREFERENCE_ENTRIES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (initialValues == null) {
			throw new IllegalArgumentException(
					"A value of initialValues must be specified");
		}

		// The caller's values are copied before the insert.
		ContentValues values = new ContentValues(initialValues);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert("preferences", null, values);

		// db.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so only a positive id
		// counts as success.
		if (rowId > 0) {
			// The returned URI is built on PreferenceContract.CONTENT_URI, not on the request URI.
			// Row 5 becomes that URI with /5 appended.
			Uri personUri = ContentUris.withAppendedId(PreferenceContract.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(personUri, null);
			return personUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// The database itself opens lazily on the first get*Database call.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// the query is built on the preferences table
		qb.setTables("preferences");
		// For a row URI the id is bound as an argument. concatenateWhere ANDs it with the caller's
		// selection, and appendSelectionArgs puts the id after the caller's args so it fills the
		// trailing '?'.
		if (sUriMatcher.match(uri) == PREFERENCE_ENTRIES_ID) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// the query is made
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// watch the requested Uri for changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case PREFERENCE_ENTRIES:
			count = db.update("preferences",
					values, where, whereArgs);
			break;

		case PREFERENCE_ENTRIES_ID:
			// Same id clause as delete: the id comes from the URI, and the caller's where clause
			// is ANDed in parentheses.
			String segment = uri.getPathSegments().get(1);
			count = db.update("preferences",
					values, "_id"
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified on the request URI, whether it names the table or a row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
