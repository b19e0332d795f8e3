package com.meldevo.oblafen.stack;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider, the host's part in the contacts job tests: the data rows of the
 * phone's contacts in one SQLite table, answered through the views the app reads (data,
 * data/phones and contacts); other views answer no rows, and it takes no writes.
 */
public class PhoneContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the provider under the contacts authority. */
	public static PhoneContactsProvider give() {
		return Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		StringBuilder columns = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			// data1 to data14 take any type; only data15 is declared BLOB.
			columns.append(", data").append(i).append(i == 15 ? " BLOB" : "");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " mimetype TEXT, display_name TEXT, photo_id INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, lookup TEXT,"
				+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + columns + ")");
		// Rows are matched by mimetype, so data/phones sees only the number rows.
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		// One row per contact_id. The name, photo and lookup come from whichever of that contact's
		// rows SQLite picks; they are the same on every row that addContact writes.
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, photo_id, starred, lookup"
				+ " FROM data GROUP BY contact_id");
		return true;
	}

	/** A contact on the phone with its name row and one number of the given Android phone type. */
	public void addContact(int contactId, String first, String last, String number, int phoneType) {
		String name = first + " " + last;
		// Name row: the full name in data1, the first name in data2 and the last name in data3.
		// The lookup is "key" followed by the id, e.g. "key7".
		db.execSQL("INSERT INTO data (contact_id, raw_contact_id, mimetype, display_name, lookup, data1, data2, data3)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { contactId, contactId, StructuredName.CONTENT_ITEM_TYPE, name, "key" + contactId, name, first, last });
		// Number row: the number in data1 and its type in data2, marked primary. Adding the same
		// id again adds two more rows, but the contacts view still gives one row.
		db.execSQL("INSERT INTO data (contact_id, raw_contact_id, mimetype, display_name, lookup, is_primary, data1, data2)"
				+ " VALUES (?, ?, ?, ?, ?, 1, ?, ?)",
				new Object[] { contactId, contactId, Phone.CONTENT_ITEM_TYPE, name, "key" + contactId, number, phoneType });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String view = uri.equals(ContactsContract.Data.CONTENT_URI) ? "data"
				: uri.equals(Phone.CONTENT_URI) ? "phones"
				: uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : null;
		if (view == null) {
			// URIs are compared exactly, so one with an appended id or a query parameter also
			// lands here. It gets an empty cursor with the asked columns, or only _id when none
			// are asked.
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}
		// The selection goes to SQLite as it is, so a column missing from the table or view throws
		// an SQLiteException.
		return db.query(view, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
