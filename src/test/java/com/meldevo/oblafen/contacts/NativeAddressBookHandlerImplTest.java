/*
 * Backs the contacts authority with an in-memory SQLite data table and seeds one raw contact with
 * two mobile numbers. It then calls updateNativeContact with the phone's card and the server's
 * card. Only the table is checked afterwards. Inserts and updates reaching DataRows change
 * nothing, so the result shows exactly what the handler deleted.
 */
package com.meldevo.oblafen.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.meldevo.oblafen.OblafenClientImpl;

import java.util.ArrayList;
import java.util.List;

import oblafen.vcard.ContactCardSource;
import oblafen.vcard.VCardField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A contact changed on the address book server is written back to the phone's raw contact
 * through updateNativeContact, as the address book sync does.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAddressBookHandlerImplTest {

	/** The phone's contacts data rows, which the sync reads and edits. */
	public static class DataRows extends ContentProvider {
		/**
		 * Created in onCreate, which setupContentProvider runs. The test also writes and reads it
		 * directly, around the provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each run starts with an empty table.
			db = SQLiteDatabase.create(null);
			// The columns follow a ContactsContract data row: data1 holds the number and data2 its
			// type.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return db.delete("data", selection, selectionArgs);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts and updates are ignored. The rows left at the end are therefore the seeded
			// ones minus those deleted.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Builds a mobile TEL field in the form the cards hold.
	 */
	private static VCardField tel(String number) {
		VCardField field = new VCardField();
		field.name = "TEL";
		field.value = number;
		field.type = VCardField.MOBILE;
		return field;
	}

	@Test
	public void aNumberRemovedOnTheServerTakesOnlyThatNumberOffThePhone() throws Exception {
		DataRows rows = Robolectric.setupContentProvider(DataRows.class, ContactsContract.AUTHORITY);
		for (String number : new String[] { "+15551110001", "+15551110002" }) {
			// Both numbers share contact 3 and raw contact 7, the id later passed to
			// updateNativeContact.
			rows.db.execSQL("INSERT INTO data (contact_id, raw_contact_id, mimetype, data1, data2) VALUES (3, 7, ?, ?, ?)",
					new Object[] { Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE });
		}
		NativeAddressBookHandlerImpl handler = new NativeAddressBookHandlerImpl(RuntimeEnvironment.getApplication(),
				new OblafenClientImpl(RuntimeEnvironment.getApplication()), false);
		ContactCardSource onPhone = new ContactCardSource();
		onPhone.addField(tel("+15551110001"));
		onPhone.addField(tel("+15551110002"));
		// The server's card lacks +15551110002. Updating from it should delete only that row and
		// leave +15551110001.
		ContactCardSource fromServer = new ContactCardSource();
		fromServer.addField(tel("+15551110001"));

		handler.updateNativeContact(7, fromServer, onPhone);

		List<String> left = new ArrayList<String>();
		Cursor cursor = rows.db.rawQuery("SELECT data1 FROM data WHERE raw_contact_id = 7", null);
		while (cursor.moveToNext()) {
			left.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(1, left.size());
		assertEquals("+15551110001", left.get(0));
	}
}
