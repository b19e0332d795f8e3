/*
 * Keeps an app-side call history in one SQLCipher-encrypted SQLite table and turns its rows into
 * CallInfo2 objects for a paged call list, text search, type filter, combined search and filter,
 * and a per-number date range. One shared instance, built by getInstance, holds the context and
 * passphrase, and each query and write method opens the database through
 * getWritableDatabaseInternal, which tries the passphrase first. The four paged readers return
 * rows dated before lastLoad, newest first, at most maxLoad of them, keyed by _id in a HashMap, so
 * passing the oldest date already loaded fetches the next page. New rows get their _id from
 * assignRowId before addCustomCallLog inserts them, and the add, delete and mark-read methods
 * signal observers through CONTENT_URI.
 */
package oblafen.callhistory;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.calllog.CallInfo2;
import oblafen.contacts.ContactLookup;

/**
 * Subclass of the SQLCipher open helper, which calls onCreate when the file named
 * NEW_DATABASE_NAME is first created and onUpgrade when its stored version is below
 * DATABASE_VERSION.
 */
public class CustomCallHistoryDb extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the table and build it again, so every stored row
     * is lost on the next open.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Used only as the source name for the migration in the constructor and inside CONTENT_URI;
     * the helper itself never opens this file.
     */
    private static final String DATABASE_NAME = "com.meldevo.oblafen.history.custom.db";

    /**
     * The file the helper opens and that every query and write in this class works on.
     */
    private static final String NEW_DATABASE_NAME = "com.meldevo.oblafen.history.custom.encrypted.db";

    private static final String TABLE_NAME = "CUSTOM_CALL_HISTORY_TABLE";

    /**
     * Built from the legacy DATABASE_NAME, not from the encrypted file name, so observers must
     * register this exact Uri to receive the notifyChange calls made after inserts, deletes and
     * updates.
     */
    public static final Uri CONTENT_URI = Uri.parse("sqlite://" + DATABASE_NAME + "/" + TABLE_NAME);

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static CustomCallHistoryDb instance = null;
    /**
     * Context from the first getInstance call; used to reach the content resolver for change
     * notifications.
     */
    private final Context context;

    /**
     * Set once in the constructor from UIController.getAndroidId and passed to every encrypted
     * open in getWritableDatabaseInternal.
     */
    private String passphrase;

    /**
     * The steps run in a fixed order: the native library is loaded, then the passphrase is read,
     * then the migration runs; the passphrase must exist before the migration because it is one of
     * its arguments.
     */
    private CustomCallHistoryDb(Context context) {
        super(context, NEW_DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        BeamApp.loadLibrarySafely("sqlcipher");
        passphrase = UIController.getAndroidId(context);
        // Moves the legacy plain database into the encrypted one
        UIController.migrateDatabase(context, DATABASE_NAME, NEW_DATABASE_NAME, passphrase);
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored
     * because the existing instance is returned unchanged.
     */
    public static CustomCallHistoryDb getInstance(Context context) {
        if (instance == null) {
            instance = new CustomCallHistoryDb(context);
        }
        return instance;
    }

    /**
     * Runs only when the helper creates a new database file; it builds the single table used by
     * this class.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * The table has no primary key: _id is a plain INTEGER column filled by assignRowId, so
     * distinct ids depend on callers using that method. A SQLException here is only printed, which
     * leaves no table, and later queries then fail inside their own catch blocks and return empty
     * results.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this statement run again after onUpgrade without error.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER," +
                    "type INTEGER," +
                    "date INTEGER," +
                    "duration INTEGER," +
                    "number TEXT," +
                    "name TEXT," +
                    "numbertype INTEGER," +
                    "numberlabel TEXT," +
                    "new INTEGER," +
                    "formatted_number TEXT," +
                    "normalized_number TEXT," +
                    "photo_id INTEGER," +
                    "extra_is_custom_contact INTEGER," +
                    "extra_content TEXT);");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * No data is carried across versions: any upgrade drops every stored row and recreates the
     * current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.logMessage("CallHistoryCustomDB: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            // The drop must come before onCreate, because CREATE TABLE IF NOT EXISTS would
            // otherwise keep the old table and its old columns.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to maxLoad rows with a date strictly below lastLoad, newest first; for example
     * lastLoad=5000 and maxLoad=20 gives at most 20 rows dated 4999 or earlier. The HashMap is
     * keyed by the Long rowId and does not keep the query's date order, and rows sharing an _id
     * overwrite each other, so the map can hold fewer entries than the query returned.
     */
    public HashMap getCustomCallLogs(int maxLoad, long lastLoad) {
        Log.log("CallHistoryCustomDB: getCustomCallLogsHashTable: maxLoad=", maxLoad, " lastLoad=", lastLoad);
        HashMap calls = new HashMap();
        try {
            // Because the comparison is strict, rows whose date equals lastLoad are excluded; a
            // lastLoad above every stored date, such as Long.MAX_VALUE, returns the newest rows.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE date<" + lastLoad + " ORDER BY " + "date" + " DESC LIMIT " + maxLoad;
            // If opening fails even after the retry inside getWritableDatabaseInternal, the outer
            // catch returns an empty map.
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    // An empty result makes moveToFirst return false, so the method returns an
                    // empty map without entering the loop.
                    if (cursor.moveToFirst()) {
                        do {
                            CallInfo2 dbCallInfo = new CallInfo2();
                            // Columns are looked up by name, so their position in the CREATE TABLE
                            // statement does not matter to this mapping.
                            dbCallInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            dbCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                            dbCallInfo.dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                            dbCallInfo.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                            dbCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                            dbCallInfo.displayName = cursor.getString(cursor.getColumnIndex("name"));
                            dbCallInfo.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                            dbCallInfo.isNew = cursor.getInt(cursor.getColumnIndex("new"));
                            dbCallInfo.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                            dbCallInfo.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            dbCallInfo.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                            dbCallInfo.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
                            // Any positive stored value counts as a custom contact; zero, negative
                            // and NULL (which reads as 0) count as not custom.
                            if (cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0) {
                                dbCallInfo.isCustomContact = true;
                            } else {
                                dbCallInfo.isCustomContact = false;
                            }
                            // A stored number of "-2" is shown as "Anonymous"; this happens before
                            // the fallbacks below, so when the normalized or formatted number is
                            // NULL, it is derived from "Anonymous".
                            if (dbCallInfo.number.equals("-2")) {
                                dbCallInfo.number = "Anonymous";
                            }
                            // The stored label is used only for type 0. For any other type the
                            // label comes from ContactLookup.getPhoneTypeName, and a type-0 row with a null label
                            // falls through to it too.
                            if (dbCallInfo.numberType == 0) {
                                dbCallInfo.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                            }
                            if (dbCallInfo.numberLabel == null) {
                                dbCallInfo.numberLabel = ContactLookup.getPhoneTypeName(dbCallInfo.numberType);
                            }
                            // Only a NULL normalized number is replaced; an empty stored string is
                            // kept as it is.
                            if (dbCallInfo.normalizedNumber == null) {
                                dbCallInfo.normalizedNumber = AvatarUtils.normalizeNumber(dbCallInfo.number);
                            }
                            // As with the normalized number, a derived value is used only when the
                            // stored column is NULL.
                            if (dbCallInfo.formattedNumber == null) {
                                dbCallInfo.formattedNumber = AvatarUtils.formatNumber(dbCallInfo.number);
                            }
                            // Keyed by the row's _id, the same value deleteCustomCallLog and
                            // markCustomCallLogRead take.
                            calls.put(dbCallInfo.rowId, dbCallInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closing in finally releases the cursor even when a row's mapping throws
                    // partway through the loop.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Rows are added one at a time, so an exception on a later row still returns the rows
            // mapped before it.
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Same paging and row mapping as getCustomCallLogs, but only rows whose number or name
     * contains the search text. The text is wrapped in % on both sides, so "12" matches
     * "+4412345", and any % or _ inside the search text also acts as a LIKE wildcard.
     */
    public HashMap searchCustomCallLogs(int maxLoad, long lastLoad, String search) {
        Log.log("CallHistoryCustomDB: getCustomCallLogsHashTableWithSearch: maxLoad=", maxLoad, " lastLoad=", lastLoad, " search=", search);
        HashMap calls = new HashMap();
        try {
            // Paging values are concatenated into the SQL while the search text goes in as two
            // bound ? arguments, one for number and one for name.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE date<" + lastLoad + " AND (" + "number" + " LIKE ? OR " + "name" + " LIKE ?) ORDER BY " + "date" +
                    " DESC LIMIT " + maxLoad;
            SQLiteDatabase db = getWritableDatabaseInternal();
            // String concatenation turns a null search into the text "null", so it matches only
            // numbers or names containing those four letters.
            Cursor cursor = db.rawQuery(query, new String[]{"%" + search + "%", "%" + search + "%"});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CallInfo2 dbCallInfo = new CallInfo2();
                            dbCallInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            dbCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                            dbCallInfo.dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                            dbCallInfo.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                            dbCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                            dbCallInfo.displayName = cursor.getString(cursor.getColumnIndex("name"));
                            dbCallInfo.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                            dbCallInfo.isNew = cursor.getInt(cursor.getColumnIndex("new"));
                            dbCallInfo.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                            dbCallInfo.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            dbCallInfo.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                            dbCallInfo.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
                            if (cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0) {
                                dbCallInfo.isCustomContact = true;
                            } else {
                                dbCallInfo.isCustomContact = false;
                            }
                            // The mapping from here on is the same as in getCustomCallLogs, and
                            // the same block is repeated in the other readers; a change to how a
                            // row becomes a CallInfo2 has to be made in all five copies.
                            if (dbCallInfo.number.equals("-2")) {
                                dbCallInfo.number = "Anonymous";
                            }
                            if (dbCallInfo.numberType == 0) {
                                dbCallInfo.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                            }
                            if (dbCallInfo.numberLabel == null) {
                                dbCallInfo.numberLabel = ContactLookup.getPhoneTypeName(dbCallInfo.numberType);
                            }
                            if (dbCallInfo.normalizedNumber == null) {
                                dbCallInfo.normalizedNumber = AvatarUtils.normalizeNumber(dbCallInfo.number);
                            }
                            if (dbCallInfo.formattedNumber == null) {
                                dbCallInfo.formattedNumber = AvatarUtils.formatNumber(dbCallInfo.number);
                            }
                            // Keyed by _id, so the same overwrite rule as in getCustomCallLogs
                            // applies to search results.
                            calls.put(dbCallInfo.rowId, dbCallInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Same paging and row mapping as getCustomCallLogs, restricted to rows whose type column
     * equals filter exactly; the filter value is concatenated into the SQL as an integer.
     */
    public HashMap filterCustomCallLogs(int maxLoad, long lastLoad, int filter) {
        Log.log("CallHistoryCustomDB: getCustomCallLogsHashTableWithFilter: maxLoad=", maxLoad, " lastLoad=", lastLoad, " filter=", filter);
        HashMap calls = new HashMap();
        try {
            // Example: lastLoad=9000, filter=2, maxLoad=10 returns at most ten type-2 rows dated
            // before 9000, newest first.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE date<" + lastLoad + " AND (" + "type" + " = " + filter + ") ORDER BY " + "date" +
                    " DESC LIMIT " + maxLoad;
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CallInfo2 dbCallInfo = new CallInfo2();
                            dbCallInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            dbCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                            dbCallInfo.dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                            dbCallInfo.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                            dbCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                            dbCallInfo.displayName = cursor.getString(cursor.getColumnIndex("name"));
                            dbCallInfo.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                            dbCallInfo.isNew = cursor.getInt(cursor.getColumnIndex("new"));
                            dbCallInfo.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                            dbCallInfo.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            dbCallInfo.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                            dbCallInfo.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
                            if (cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0) {
                                dbCallInfo.isCustomContact = true;
                            } else {
                                dbCallInfo.isCustomContact = false;
                            }
                            if (dbCallInfo.number.equals("-2")) {
                                dbCallInfo.number = "Anonymous";
                            }
                            if (dbCallInfo.numberType == 0) {
                                dbCallInfo.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                            }
                            if (dbCallInfo.numberLabel == null) {
                                dbCallInfo.numberLabel = ContactLookup.getPhoneTypeName(dbCallInfo.numberType);
                            }
                            if (dbCallInfo.normalizedNumber == null) {
                                dbCallInfo.normalizedNumber = AvatarUtils.normalizeNumber(dbCallInfo.number);
                            }
                            if (dbCallInfo.formattedNumber == null) {
                                dbCallInfo.formattedNumber = AvatarUtils.formatNumber(dbCallInfo.number);
                            }
                            // Keyed by _id like the other paged readers, so the date order of the
                            // query is not kept in the returned map.
                            calls.put(dbCallInfo.rowId, dbCallInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    // Opens with the passphrase first and falls back to an unencrypted database
    private SQLiteDatabase getWritableDatabaseInternal() {
        // Every public method calls this on each use instead of keeping a database field, so the
        // passphrase-first rule applies to each open.
        SQLiteDatabase db;
        try {
            Log.log("CallHistoryCustomDB: getWritableDatabaseInternal: open encrypted");
            // Opens the file with the passphrase stored in the constructor.
            db = getWritableDatabase(passphrase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.log("CallHistoryCustomDB: getWritableDatabaseInternal: retry plain text");
            // If this retry also throws, the exception reaches the calling method's catch block,
            // which then returns its empty map, zero, false or -1.
            db = getWritableDatabase("");
        }
        return db;
    }

    /**
     * Combines searchCustomCallLogs and filterCustomCallLogs: a row must contain the search text
     * in number or name and also have type equal to filter, besides the usual date-before-lastLoad
     * paging.
     */
    public HashMap searchAndFilterCustomCallLogs(int maxLoad, long lastLoad, String search, int filter) {
        Log.log("CallHistoryCustomDB: getCustomCallLogsHashTableWithSearchFilter: maxLoad=", maxLoad, " lastLoad=", lastLoad, " search=", search, " filter=", filter);
        HashMap calls = new HashMap();
        try {
            // The order of the two bound arguments matches the two LIKE placeholders; the type and
            // paging values are concatenated in.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE date<" + lastLoad + " AND (" + "number" + " LIKE ? OR " + "name" + " LIKE ?) AND (" + "type" + " = " + filter + ") ORDER BY " + "date" +
                    " DESC LIMIT " + maxLoad;
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, new String[]{"%" + search + "%", "%" + search + "%"});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CallInfo2 dbCallInfo = new CallInfo2();
                            dbCallInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            dbCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                            dbCallInfo.dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                            dbCallInfo.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                            dbCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                            dbCallInfo.displayName = cursor.getString(cursor.getColumnIndex("name"));
                            dbCallInfo.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                            dbCallInfo.isNew = cursor.getInt(cursor.getColumnIndex("new"));
                            dbCallInfo.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                            dbCallInfo.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            dbCallInfo.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                            dbCallInfo.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
                            if (cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0) {
                                dbCallInfo.isCustomContact = true;
                            } else {
                                dbCallInfo.isCustomContact = false;
                            }
                            if (dbCallInfo.number.equals("-2")) {
                                dbCallInfo.number = "Anonymous";
                            }
                            if (dbCallInfo.numberType == 0) {
                                dbCallInfo.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                            }
                            if (dbCallInfo.numberLabel == null) {
                                dbCallInfo.numberLabel = ContactLookup.getPhoneTypeName(dbCallInfo.numberType);
                            }
                            if (dbCallInfo.normalizedNumber == null) {
                                dbCallInfo.normalizedNumber = AvatarUtils.normalizeNumber(dbCallInfo.number);
                            }
                            if (dbCallInfo.formattedNumber == null) {
                                dbCallInfo.formattedNumber = AvatarUtils.formatNumber(dbCallInfo.number);
                            }
                            // Keyed by _id, so duplicate ids collapse to a single entry here as
                            // well.
                            calls.put(dbCallInfo.rowId, dbCallInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Returns every matching row without a LIMIT, in date order, as an ArrayList, so order is kept
     * and rows sharing an _id are not collapsed. fromTimeStamp is the upper bound and toTimestamp
     * the lower, both inclusive: from=2000 and to=1000 return dates 1000 through 2000, while
     * swapping them returns nothing.
     */
    public ArrayList getCustomCallLogsForMessaging(long fromTimeStamp, long toTimestamp, String normalizedNumber) {
        Log.log("CallHistoryCustomDB: getCustomCallLogsHashTableForMessaging: fromTimeStamp=", fromTimeStamp, " toTimestamp=", toTimestamp, " normalizedNumber=", normalizedNumber);
        ArrayList calls = new ArrayList();
        try {
            // The normalized number is matched as a substring with % on both sides; rows whose
            // stored normalized_number is NULL never match, because LIKE on NULL is not true.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + "date" + "<=" + fromTimeStamp + " AND " + "date" +
                    ">=" + toTimestamp + " AND " + "normalized_number" + " LIKE ? ORDER BY " + "date" +
                    " DESC";
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, new String[]{"%" + normalizedNumber + "%"});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CallInfo2 dbCallInfo = new CallInfo2();
                            dbCallInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            dbCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                            dbCallInfo.dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                            dbCallInfo.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                            dbCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                            dbCallInfo.displayName = cursor.getString(cursor.getColumnIndex("name"));
                            dbCallInfo.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                            dbCallInfo.isNew = cursor.getInt(cursor.getColumnIndex("new"));
                            dbCallInfo.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                            dbCallInfo.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            dbCallInfo.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                            dbCallInfo.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
                            if (cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0) {
                                dbCallInfo.isCustomContact = true;
                            } else {
                                dbCallInfo.isCustomContact = false;
                            }
                            if (dbCallInfo.number.equals("-2")) {
                                dbCallInfo.number = "Anonymous";
                            }
                            if (dbCallInfo.numberType == 0) {
                                dbCallInfo.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                            }
                            if (dbCallInfo.numberLabel == null) {
                                dbCallInfo.numberLabel = ContactLookup.getPhoneTypeName(dbCallInfo.numberType);
                            }
                            if (dbCallInfo.normalizedNumber == null) {
                                dbCallInfo.normalizedNumber = AvatarUtils.normalizeNumber(dbCallInfo.number);
                            }
                            if (dbCallInfo.formattedNumber == null) {
                                dbCallInfo.formattedNumber = AvatarUtils.formatNumber(dbCallInfo.number);
                            }
                            // Appended in the query's newest-first order.
                            calls.add(dbCallInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Deletes by _id and returns true only when at least one row was removed; when several rows
     * share that _id all of them go. No matching row or an error gives false, and only a removal
     * sends the change notification.
     */
    public boolean deleteCustomCallLog(long rowId) {
        boolean retVal = true;
        Log.log("CallHistoryCustomDB: deleteSingleCustomCallLogFromRowId");
        try {
            SQLiteDatabase db = getWritableDatabaseInternal();
            if (db.delete(TABLE_NAME, "_id=" + rowId, null) > 0) {
                context.getContentResolver().notifyChange(CONTENT_URI, null);
            } else {
                retVal = false;
            }
        } catch (Exception e) {
            retVal = false;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Removes every row; an already empty table deletes nothing, so the method returns false and
     * sends no notification.
     */
    public boolean deleteAllCustomCallLogs() {
        boolean retVal = true;
        Log.log("CallHistoryCustomDB: deleteAllCustomCallLog");
        try {
            SQLiteDatabase db = getWritableDatabaseInternal();
            if (db.delete(TABLE_NAME, null, null) > 0) {
                context.getContentResolver().notifyChange(CONTENT_URI, null);
            } else {
                retVal = false;
            }
        } catch (Exception e) {
            retVal = false;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Sets the new column to 0 for rows with this _id. SQLite counts matched rows as updated even
     * when the value was already 0, so marking a read row again still returns true; only a missing
     * _id or an error gives false.
     */
    public boolean markCustomCallLogRead(long rowId) {
        boolean retVal = true;
        Log.log("CallHistoryCustomDB: readCustomCallLogFromRowId: rowId=", rowId);
        try {
            ContentValues values = new ContentValues();
            values.put("new", 0);
            SQLiteDatabase db = getWritableDatabaseInternal();
            if (db.update(TABLE_NAME, values, "_id=" + rowId, null) > 0) {
                context.getContentResolver().notifyChange(CONTENT_URI, null);
            } else {
                retVal = false;
            }
        } catch (Exception e) {
            retVal = false;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Counts rows where new is 1 and type is 3; rows holding any other value in new are not
     * counted. The count comes from the cursor's getCount over a full row select, and an error
     * returns 0.
     */
    public int getUnreadCustomCallLogCount() {
        int retVal = 0;
        Log.log("CallHistoryCustomDB: getAllUnreadCustomCallLogCount");
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + "new" + "=" + 1 + " AND " + "type" +
                    "=" + 3;
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    retVal = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the highest _id in the table, or -1 when the table is empty or the query fails;
     * assignRowId builds the next id from this value.
     */
    public long getLastRowId() {
        long retVal = -1;
        Log.log("CallHistoryCustomDB: getLastRowId");
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY _id DESC LIMIT " + 1;
            SQLiteDatabase db = getWritableDatabaseInternal();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        retVal = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Inserts the values as one row and returns what SQLite's insert returns, which is its
     * internal rowid rather than the _id column, or -1 on failure. The notification is sent after
     * any insert call that does not throw, including one that reports -1.
     */
    public long addCustomCallLog(ContentValues values) {
        Log.log("CallHistoryCustomDB: addCustomCallLogToDB");
        long retVal;
        try {
            SQLiteDatabase db = getWritableDatabaseInternal();
            retVal = db.insert(TABLE_NAME, null, values);
            context.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            retVal = -1;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Puts getLastRowId() + 1 into _id on the given ContentValues and returns that same object. An
     * empty table gives -1 + 1 = 0, and a highest _id of 41 gives 42. It must be called before
     * addCustomCallLog, and two calls before either insert produce the same id.
     */
    public ContentValues assignRowId(ContentValues values) {
        Log.log("CallHistoryCustomDB: getContentValuesForRowId");
        try {
            values.put("_id", getLastRowId() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Runs when the instance is garbage-collected: it fetches the database through the same
     * passphrase-first path and closes it before the superclass finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.log("CallHistoryCustomDB: finalize");
        SQLiteDatabase db = getWritableDatabaseInternal();
        if (db != null) {
            Log.log("CallHistoryCustomDB: finalize: closing writableDB");
            db.close();
        }
        super.finalize();
    }
}
