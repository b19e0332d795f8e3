/*
 * Stores quick response texts in a SQLCipher database with one table of id and text columns. When
 * the database is first created, the table is seeded with three default responses from string
 * resources. A single lazily built instance owns the helper, and each public operation opens a
 * writable database with the key read at construction. If that open throws, it falls back to an
 * empty key. Inserts and updates run in transactions that commit only when a row was affected, and
 * a successful delete notifies observers of contentUri.
 */
package oblafen.messaging;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.models.QuickResponseSettingsRowItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class QuickResponseDb extends SQLiteOpenHelper {

    /**
     * Only deleteResponse notifies observers of this URI; inserts and updates do not.
     */
    public final static Uri contentUri = Uri.parse("sqlite://com.meldevo.oblafen.messaging.quick.response/QUICK_RESPONSE_TABLE");
    private final Context context;
    private final String idColumn = "_id";
    private final String textColumn = "response_text";
    private static QuickResponseDb instance = null;
    /**
     * Set once in the constructor from UIController.getAndroidId, and used both for the migration
     * and for every open.
     */
    private String encryptionKey;

    /**
     * Because the version is 1, onUpgrade runs only if that number is raised. The sqlcipher
     * library is loaded before migrateDatabase is given the old name, the encrypted name and the
     * key.
     */
    private QuickResponseDb(Context context) {
        super(context, "com.meldevo.oblafen.messaging.quick.response.encrypted", null, 1);
        BeamApp.loadLibrarySafely("sqlcipher");
        this.context = context;
        encryptionKey = UIController.getAndroidId(context);
        UIController.migrateDatabase(context, "com.meldevo.oblafen.messaging.quick.response", "com.meldevo.oblafen.messaging.quick.response.encrypted", encryptionKey);
    }

    /**
     * Not synchronized. The first context passed is kept for the life of the instance, and later
     * context arguments are ignored.
     */
    public static QuickResponseDb getInstance(Context context) {
        if (instance == null) {
            instance = new QuickResponseDb(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    /**
     * Uses the database handed to onCreate rather than openWritableDatabase, because the helper is
     * still opening it. Only net.sqlcipher SQLException is caught here. insertResponses handles
     * its own errors, so a failed seed leaves the table empty without failing creation.
     */
    private void createTable(SQLiteDatabase database) {
        try {
            Log.log("QuickResponseDB", ": createTable");
            String createTable = "CREATE TABLE IF NOT EXISTS " +
                    "QUICK_RESPONSE_TABLE" + " (" +
                    idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    textColumn + " TEXT" + ");";                                    // Now 2 columns: _id, response_text
            database.execSQL(createTable);

            // Populate default text
            ArrayList defaultResponses = new ArrayList();
            defaultResponses.add(createRowItem(context.getString(R.string.settings_quick_response_1)));
            defaultResponses.add(createRowItem(context.getString(R.string.settings_quick_response_2)));
            defaultResponses.add(createRowItem(context.getString(R.string.settings_quick_response_3)));
            insertResponses(database, defaultResponses);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the keyed open triggers a second attempt with an empty key; if that also
     * throws, the exception reaches the caller. insertResponse, updateResponse, deleteResponse and
     * finalize call this outside their try blocks, so such a failure propagates from them, while
     * getAllResponses catches it.
     */
    private SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase writableDatabase;
        try {
            Log.log("QuickResponseDB: getWritableDatabaseInternal: open encrypted");
            writableDatabase = getWritableDatabase(encryptionKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.log("QuickResponseDB: getWritableDatabaseInternal: retry plain text");
            writableDatabase = getWritableDatabase("");
        }
        return writableDatabase;
    }

    /**
     * Drops the table and rebuilds it through onCreate, so every stored response is lost and the
     * three defaults are seeded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            Log.logMessage("QuickResponseDB: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            String deleteTable = "DROP TABLE IF EXISTS " + "QUICK_RESPONSE_TABLE";
            database.execSQL(deleteTable);
            onCreate(database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private QuickResponseSettingsRowItem createRowItem(String text){
        QuickResponseSettingsRowItem resp = new QuickResponseSettingsRowItem();
        resp.text = text;
        return resp;
    }

    /**
     * One ContentValues object is reused; each put replaces the text value before its insert, so
     * every row gets its own text. Any exception ends the transaction uncommitted, which rolls
     * back the whole batch and returns false.
     */
    private boolean insertResponses(SQLiteDatabase database, ArrayList responses){
        boolean result = false;
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (Iterator<QuickResponseSettingsRowItem> i = responses.iterator(); i.hasNext();) {
                QuickResponseSettingsRowItem response = i.next();
                contentValues.put(textColumn, response.text);
                database.insert("QUICK_RESPONSE_TABLE", null, contentValues);
            }
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        Log.log("QuickResponseDB", ": insertMultipleResponses: result=", result);
        return result;
    }

    /**
     * Returns the new row id, or -1 when the insert reports failure or throws. The transaction
     * commits only for a row id of 0 or more.
     */
    public long insertResponse(QuickResponseSettingsRowItem response) {
        long rowId = -1;
        SQLiteDatabase database = openWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(textColumn, response.text);
            rowId = database.insert("QUICK_RESPONSE_TABLE", null, contentValues);
            if (rowId > -1) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    /**
     * Matches the row by response.id, an int concatenated into the WHERE clause. Returns the
     * number of rows changed, which is 0 when no row has that id, and commits only when that count
     * is above 0.
     */
    public int updateResponse(QuickResponseSettingsRowItem response) {
        int result = 0;
        int id = response.id;
        String newResponse = response.text;
        Log.log("QuickResponseDB: updateResponse: id=", id, ", newResponse=", newResponse);
        SQLiteDatabase database = openWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(textColumn, newResponse);
            result = database.update("QUICK_RESPONSE_TABLE", contentValues, idColumn + "=" + String.valueOf(id), null);
            if (result > 0) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Runs without an explicit transaction. Observers of contentUri are told only when at least
     * one row was removed, and any exception from delete returns 0.
     */
    public int deleteResponse(int id){
        Log.log("QuickResponseDB: deleteResponse: id=", id);
        int result = 0;
        SQLiteDatabase database = openWritableDatabase();
        try {
            result = database.delete("QUICK_RESPONSE_TABLE", idColumn + "=" + String.valueOf(id), null);
            if (result > 0){
                context.getContentResolver().notifyChange(contentUri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rows come back in whatever order SQLite returns them, because the query has no ORDER BY. An
     * empty table makes moveToFirst false and yields an empty list; any exception, including a
     * failed open, also yields an empty list. The cursor is closed in finally even if reading
     * throws.
     */
    public ArrayList getAllResponses() {
        ArrayList responses = new ArrayList();
        try {
            SQLiteDatabase database = openWritableDatabase();
            String selectAllQuery = "SELECT * FROM " + "QUICK_RESPONSE_TABLE";
            Cursor cursor = database.rawQuery(selectAllQuery, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        responses = readResponses(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("QuickResponseDB", ": getAllResponses: size=", responses.size());
        return responses;
    }

    /**
     * Precondition: the cursor must already be on its first row, because the do-while reads before
     * it moves. getAllResponses ensures this by calling moveToFirst first.
     */
    private ArrayList readResponses(Cursor cursor) {
        ArrayList<QuickResponseSettingsRowItem> responses = new ArrayList();
        do {
            QuickResponseSettingsRowItem item = new QuickResponseSettingsRowItem();
            item.text = cursor.getString(cursor.getColumnIndex(textColumn));
            item.id = cursor.getInt(cursor.getColumnIndex(idColumn));
            responses.add(item);
        } while (cursor.moveToNext());
        return responses;
    }

    /**
     * Obtains the writable database through openWritableDatabase only to close it when this helper
     * is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.log("QuickResponseDB: finalize");
        SQLiteDatabase database = openWritableDatabase();
        if (database != null) {
            Log.log("QuickResponseDB: finalize: closing writableDB");
            database.close();
        }
        super.finalize();
    }

}
