/*
 * Manages one SQLite database that holds a single contacts table, opening it through an
 * SQLiteOpenHelper and closing it again on a timer. The constructor opens a writable handle at
 * once. getDatabase reopens the handle when it is null or closed, and each reopen schedules an
 * AutoCloseDbTask on the shared timer to close it three minutes later. getDatabase, release and
 * the task all lock the controller instance, so a close and a reopen cannot interleave. The static
 * logCursor methods dump a cursor's rows to the log and then close that cursor.
 */
package com.meldevo.oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.util.TimerTask;

/**
 * Exposes an API for reading/writing records to the database.
 */
public class DatabaseController {

    private static final String DATABASE_NAME = "oblafen.db";
    private static final int DATABASE_VERSION = 12;
    /**
     * 3*60*1000 = 180000 ms, i.e. three minutes. The delay is counted from each reopen in
     * getDatabase, not from the last use.
     */
    private static final int DATABASE_OPEN_PERIOD = 3*60*1000;

    /**
     * Package-private; release and the auto-close task set it to null, so callers should go
     * through getDatabase rather than keep this reference.
     */
    SQLiteDatabase db;
    private OpenHelper openHelper;
    private AutoCloseDbTask autoCloseTask;

    // Con/de-struction
    DatabaseController(Context context) {
        super();
        openHelper = new OpenHelper(context);
        // No auto-close task is scheduled here, so this first handle stays open until release or
        // an explicit close.
        db = openHelper.getWritableDatabase();
    }

    /**
     * After this, openHelper is null, so getDatabase can no longer reopen; it must be the last
     * call on the controller.
     */
    synchronized void release() {
        if (db != null && db.isOpen() ) {
            db.close();
            db = null;
        }
        openHelper.close();
        openHelper = null;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if( db==null || !db.isOpen() ) {
            db = openHelper.getWritableDatabase();
            // Cancelling the older task keeps it from closing the handle that was just opened.
            // Example: open at 0 s, closed early, reopened at 200 s; only the new task, due at 380
            // s, remains.
            if( autoCloseTask!=null ) {
                autoCloseTask.cancel();
            }
            autoCloseTask = new AutoCloseDbTask(this);
            SharedTimer.getTimer().schedule(autoCloseTask, DATABASE_OPEN_PERIOD);
        }
        return db;
    }

    /**
     * Queries every column of the URI with no selection or sort, then hands the cursor to
     * logCursor(Cursor), which closes it.
     */
    public static void logCursor(ContentResolver cr, String uristring) {
        Cursor c = cr.query(Uri.parse(uristring),
                            null, null, null, null);
        logCursor(c);
    }
    
    public static void logCursor(Cursor c) {
        if( c==null ) {
            Log.logMessage("DatabaseController: logCursor: c==null");
        } else {
            int rowCount = c.getCount();
            Log.logMessage("================================");
            Log.logMessage("== row count: ", rowCount);

            // moveToFirst is false for an empty cursor, so only the row count and the separators
            // are logged.
            if( c.moveToFirst() ) {
                while( true ) {
                    Log.logMessage("-----------------");
                    int columnCount = c.getColumnCount();
                    for( int i=0 ; i<columnCount ; i++ ) {
                        // Holds the column name so the exception line can say which column failed;
                        // it stays null if getColumnName itself threw.
                        String colAttempted = null;
                        try {
                            String columnName = colAttempted = c.getColumnName(i);
                            // Null and string columns both fall through to getString.
                            int type = c.getType(i);
                            String val;
                            if( type==Cursor.FIELD_TYPE_FLOAT ) {
                                val = String.valueOf(c.getFloat(i));
                            } else if( type==Cursor.FIELD_TYPE_INTEGER ) {
                                val = String.valueOf(c.getLong(i));
                            } else if( type==Cursor.FIELD_TYPE_BLOB ) {
                                val = String.valueOf(c.getBlob(i));
                            } else {
                                val = c.getString(i);
                            }
                            Log.logMessage(" ## ", columnName, "=", val);
                        } catch( Exception e ) {
                            Log.logMessage(" ## ", colAttempted, "= <<exception>>");
                        }
                    }
                    if( !c.moveToNext() ) {
                        break;
                    }
                }
            }
            // The cursor passed in is closed here, so the caller must not use it afterwards.
            if( !c.isClosed() ) {
                c.close();
            }
            Log.logMessage("================================");
        }

    }

    /**
     * BaseColumns supplies _ID, which matches the _id primary key created in createContactsTable.
     */
    public static class ContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "contacts";

        // records have owner field and the buddy URI field
        public static final String OWNER = "owner";
        public static final String BUDDY_URI = "buddy_uri";

        // records also have vcard/vcard_etag fields, and some associated meta data
        public static final String VCARD = "vcard";
        public static final String VCARD_ETAG = "vard_etag";
        public static final String FAVORITE = "favorite";
        public static final String PRIVACY = "privacy";
    }

    /**
     * Simple timer task that closes the database, if
     * it's currently open.
     */
    private static class AutoCloseDbTask extends TimerTask {
        final DatabaseController controller;

        AutoCloseDbTask(DatabaseController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void run() {
            Log.logMessage("DatabaseController: AutoCloseDbTask: run");
            // Takes the same lock as the synchronized methods, so it cannot run while getDatabase
            // or release holds the lock.
            synchronized( controller ) {
                if( controller.db!=null ) {
                    try {
                        controller.db.close();
                    } catch( Exception e ) {
                        Log.logMessage(e, "DatabaseController: failed while closing db");
                    }
                    // Set to null even if close threw, so the next getDatabase opens a new handle.
                    controller.db = null;
                }
            }
        }
    }

// DB helper
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // The helper calls onCreate for a new file and onUpgrade when the stored version is
            // lower than 12.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
         }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.logMessage("DataHelper: creating database....");
            createContactsTable(db);
        }

        private void createContactsTable(SQLiteDatabase db) {
            String cmdToCreateTable =
                "CREATE TABLE "+ContactsTable.TABLE_NAME+" ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                ContactsTable.OWNER+" TEXT,"+
                ContactsTable.BUDDY_URI+" TEXT,"+
                ContactsTable.VCARD+" TEXT,"+

                ContactsTable.VCARD_ETAG+" TEXT,"+
                ContactsTable.FAVORITE+" INTEGER,"+
                ContactsTable.PRIVACY+" INTEGER"+
                ");";
            db.execSQL(cmdToCreateTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.logMessage("DatabaseController: onUpgrade: oldVersion=",oldVersion,", newVersion=",newVersion);
            // The table is dropped and rebuilt only when a version exceeds DATABASE_VERSION. For
            // 11 to 12, neither exceeds 12, so the existing table is kept as it is.
            if( oldVersion>DATABASE_VERSION || newVersion>DATABASE_VERSION ) {
                db.execSQL("DROP TABLE IF EXISTS "+ContactsTable.TABLE_NAME);
                createContactsTable(db);
            }
        }
    }
}
