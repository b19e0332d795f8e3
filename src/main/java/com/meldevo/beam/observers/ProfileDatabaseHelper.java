/*
 * Stores a single user profile row in an SQLCipher-encrypted database and converts between Profile
 * objects and that row. getInstance lazily builds one shared helper. Its constructor loads the
 * native library, takes the key from UIController.getAndroidId and migrates the older database
 * file into the encrypted one. Reads and writes open the database through openWritableDatabase.
 * insertProfile deletes all rows before inserting, so only one profile is kept. Upgrading the
 * schema drops and recreates the table, which discards the stored profile.
 */
package com.meldevo.beam.observers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.models.Profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * ProfileDatabaseHelper
 *
 * @brief <p>Helper for the encrypted profile database.</p>
 */
public class ProfileDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Profile database singleton
     */
    private static ProfileDatabaseHelper instance = null;

    /**
     * Database encryption key
     */
    private String encryptionKey;


    /**
     * Private Constructor
     * @param context context used to open and migrate the database
     */
    private ProfileDatabaseHelper(Context context) {
        // Version 4: raising this number makes the open call run onUpgrade, which wipes the
        // profile table.
        super(context, "com.meldevo.oblafen.profile.encrypted.db", null, 4);
        // The native library is loaded before any database is opened or migrated.
        BeamApp.loadLibrarySafely("sqlcipher");
        // The key comes from the device-specific value returned by getAndroidId, so repeated runs
        // on the same device use the same key.
        encryptionKey = UIController.getAndroidId(context);
        // Migration runs on every construction, before any open through this helper.
        UIController.migrateDatabase(context, "com.meldevo.oblafen.profile.db",
                                     "com.meldevo.oblafen.profile.encrypted.db", encryptionKey);
    }

    /**
     * Single public access point
     * @return the singleton instance
     */
    public static ProfileDatabaseHelper getInstance(Context context) {
        // The context given on the first call builds the helper, and contexts passed on later
        // calls are ignored.
        if(instance == null) {
            instance = new ProfileDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Called at first database creation
     * @param db {@code SQLiteDatabase}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Private method to be used at very first db creation
     * @param db {@code SQLiteDatabase}
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes repeated calls harmless. _id has no key constraint, so the
            // single-row rule comes only from insertProfile deleting first.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS PROFILE_TABLE (_id INTEGER,prefix_name TEXT,first_name TEXT,middle_name TEXT,last_name TEXT,suffix_name TEXT,company TEXT,position TEXT);");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fill a values object from a profile.
     * @param profile {@code Profile}
     * @return values object
     */
    public ContentValues toContentValues(Profile profile) {
        ContentValues values = new ContentValues();
        // The id is always 0, and getProfileEntry reads it back into imageId.
        values.put("_id", 0);
        values.put("first_name", profile.firstName);
        values.put("last_name", profile.lastName);
        values.put("middle_name", profile.middleName);
        values.put("prefix_name", profile.namePrefix);
        values.put("suffix_name", profile.nameSuffix);
        values.put("company", profile.company);
        values.put("position", profile.position);
        return values;
    }

    /**
     * Open writable database, falling back to an unencrypted one.
     * @return SQLiteDatabase
     */
    private SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase writableDB;
        try {
            Log.log("ProfileDatabaseHelper: getWritableDatabaseInternal: open encrypted");
            // If opening with the derived key throws, the method retries once with an empty key.
            // An exception from that retry is not caught here and reaches the caller.
            writableDB = this.getWritableDatabase(encryptionKey);
        } catch(Exception e) {
            e.printStackTrace();
            Log.log("ProfileDatabaseHelper: getWritableDatabaseInternal: retry plain text");
            writableDB = this.getWritableDatabase("");
        }
        return writableDB;
    }

    /**
     * Replace the profile entry.
     * @param values the entry values.
     */
    public void insertProfile(ContentValues values) {
        try {
            SQLiteDatabase db = openWritableDatabase();
            // Clearing the table first keeps one profile. If the insert then fails, the table is
            // left empty and the logged result is -1.
            deleteAllProfile();
            Log.log("ProfileDatabaseHelper", ": addToDB: result=", db.insert("PROFILE_TABLE", null, values));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called to recreate a new database to a new version
     * @param db {@code SQLiteDatabase}
     * @param oldVersion old db id
     * @param newVersion new db id
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.logMessage("ProfileDatabaseHelper: onUpgrade: oldVersion=",
                       oldVersion, ", newVersion=", newVersion);
            db.execSQL("DROP TABLE IF EXISTS PROFILE_TABLE");
            onCreate(db);
        } catch(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return {@code Profile} object from database content
     */
    public Profile getProfileEntry() {
        try {
            Cursor cursor;
            SQLiteDatabase db = openWritableDatabase();
            // Only the first row of the result is read, so with one stored profile this returns
            // that profile.
            cursor = db.rawQuery("SELECT * FROM PROFILE_TABLE", null);
            if(cursor != null) {
                Profile entry = null;
                try {
                    if (cursor.moveToFirst()) {
                        entry = new Profile();
                        entry.imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        entry.firstName = cursor.getString(
                                            cursor.getColumnIndex("first_name"));
                        entry.lastName = cursor.getString(
                                            cursor.getColumnIndex("last_name"));
                        entry.namePrefix = cursor.getString(
                                            cursor.getColumnIndex("prefix_name"));
                        entry.nameSuffix = cursor.getString(
                                            cursor.getColumnIndex("suffix_name"));
                        entry.middleName = cursor.getString(
                                            cursor.getColumnIndex("middle_name"));
                        entry.company = cursor.getString(
                                            cursor.getColumnIndex("company"));
                        entry.position = cursor.getString(
                                            cursor.getColumnIndex("position"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor and the database are both closed after reading, whether or not a
                    // row was found or parsing failed.
                    cursor.close();
                    db.close();
                }
                Log.log("ProfileDatabaseHelper: getProfileEntry: profile=", entry);
                // Returns null when the table is empty, or when parsing failed before the Profile
                // was built.
                return entry;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Reached when rawQuery returns null or when opening or querying throws.
        Log.log("ProfileDatabaseHelper: getProfileEntry: Oops no profile to get");
        return null;
    }

    /**
     * delete profile table
     */
    public void deleteAllProfile() {
        Log.log("ProfileDatabaseHelper: deleteAllProfile");
        try {
            SQLiteDatabase db = openWritableDatabase();
            db.delete("PROFILE_TABLE", null, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.log("ProfileDatabaseHelper: finalize");
        // Obtains the writable database through the same open-with-fallback path and closes it
        // before normal finalization.
        SQLiteDatabase writeDB = openWritableDatabase();
        if(writeDB != null) {
            Log.log("ProfileDatabaseHelper: finalize: closing writableDB");
            writeDB.close();
        }
        super.finalize();
    }
}
