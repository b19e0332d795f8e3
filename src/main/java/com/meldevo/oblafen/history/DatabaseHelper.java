/*
 * Keeps chat history in a passphrase-encrypted SQLite database with four tables: message history,
 * group sessions, group participants and thumbnails. The constructor derives the passphrase from
 * the device's Android ID and calls a migration helper with the old and new database file names
 * before any connection opens. onCreate builds every table, while onUpgrade applies cumulative
 * steps from the stored version up to 4. The version-3 step rebuilds group session and participant
 * rows from existing history. It does so through a preview query that merges individual rows with
 * group-chat rows grouped by session id.
 */
package com.meldevo.oblafen.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.SystemClock;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passphrase for the encrypted file, set once in the constructor from the Android ID and used
     * by both open helpers.
     */
    private String pwd;

    DatabaseHelper(Context context) {
        // Schema version 4 is the value onUpgrade's version checks step up to.
        super(context, "com.meldevo.oblafen.history.encrypted.db", null, 4);
        this.pwd = UIController.getAndroidId(context);
        // Runs before any open call, so the getters below reach the database under the encrypted
        // file name.
        UIController.migrateDatabase(context, "com.meldevo.oblafen.history.db", "com.meldevo.oblafen.history.encrypted.db", this.pwd);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db);
        createGroupSessionTable(db);
        createGroupParticipantTable(db);
        createThumbnailsTable(db);
    }

    final SQLiteDatabase getWritableDatabaseInternal() {
        try {
            Log.log(new Object[]{"ChatHistoryContentProvider: getWritableDatabaseInternal: open encrypted"});
            // If opening with the device passphrase throws, the catch below logs the exception and
            // retries once with an empty passphrase string; a failure of that retry reaches the
            // caller.
            return getWritableDatabase(this.pwd);
        } catch (Exception e) {
            e.printStackTrace();
            Log.log(new Object[]{"ChatHistoryContentProvider: getWritableDatabaseInternal: retry plain text"});
            return getWritableDatabase("");
        }
    }

    private SQLiteDatabase getReadableDatabaseInternal() {
        try {
            Log.log(new Object[]{"ChatHistoryContentProvider: getReadableDatabaseInternal: open encrypted"});
            // Same encrypted-then-empty-passphrase fallback as the writable variant, for read
            // access.
            return getReadableDatabase(this.pwd);
        } catch (Exception e) {
            e.printStackTrace();
            Log.log(new Object[]{"ChatHistoryContentProvider: getReadableDatabaseInternal: retry plain text"});
            return getReadableDatabase("");
        }
    }

    private void createHistoryTable(SQLiteDatabase db) {
        // Column list must match what onUpgrade adds for older files: content4 to content6 arrived
        // at version 2.
        db.execSQL("CREATE TABLE HISTORY_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT,remote_uri TEXT,remote_name TEXT,type INTEGER,direction INTEGER,sns INTEGER,content TEXT,content2 TEXT,content3 TEXT,content4 TEXT,content5 TEXT,content6 TEXT,msgid TEXT,date INTEGER,read INTEGER,extra INTEGER);");
    }

    private void createGroupSessionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GROUP_SESSIONS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT,remote_uri TEXT,remote_name TEXT,group_session_id TEXT,subject TEXT,state INTEGER,end_reason TEXT,creation_date INTEGER,data1 TEXT,data2 TEXT,data3 TEXT);");
    }

    private void createGroupParticipantTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GROUP_PARTICIPANTS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,group_session_id TEXT,participant_uri TEXT,participant_name TEXT,data1 TEXT,data2 TEXT,data3 TEXT);");
    }

    private void createThumbnailsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE THUMBNAILS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT,type TEXT,data BLOB,data1 TEXT,data2 TEXT,data3 TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.logMessage("DatabaseHelper: onUpgrade: oldVersion=", Integer.valueOf(oldVersion), ", newVersion=", Integer.valueOf(newVersion));
        // Steps are cumulative with no else, so a version-1 file runs all three blocks in order: 1
        // → 2 → 3 → 4.
        int current = oldVersion;
        if (current < 2) {
            // The three ALTERs share one try, so an SQLException on one skips those after it and
            // is only printed; the upgrade still goes on to the next step.
            try {
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content4 TEXT");
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content5 TEXT");
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content6 TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (current < 3) {
            createGroupSessionTable(db);
            createGroupParticipantTable(db);
            // Needs the DeviceController instance to supply the local user URI, because session
            // and participant rows are owned per user.
            upgradeDB(db, DeviceController.getInstance().getLocalUserUri());
        }
        if (current < 4) {
            createThumbnailsTable(db);
        }
    }

    public static void upgradeDB(SQLiteDatabase db, String myselfUri) {
        Log.log(new Object[]{"DatabaseHelper: upgradeDB: myselfUri = ", myselfUri});
        upgradeGroupChatTable(db, myselfUri);
    }

    private static void upgradeGroupChatTable(SQLiteDatabase db, String myselfUri) {
        Log.log(new Object[]{"DatabaseHelper:  upgradeDB: upgradeGroupChatTable: myselfUri = ", myselfUri});
        // Takes the latest individual entries plus one merged entry per group session, then keeps
        // only non-junk group-chat entries.
        List entries = loadHistoryPreviewLite(db, myselfUri);
        List<HistoryEntry> group_entries = new ArrayList<HistoryEntry>();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            HistoryEntry e = (HistoryEntry) it.next();
            if (!e.junk && e.type == HistoryEntry.TYPE_GROUP_CHAT) {
                group_entries.add(e);
            }
        }
        for (HistoryEntry entry : group_entries) {
            Log.log(new Object[]{"DatabaseHelper: upgradeDB: upgradeGroupChatTable: sessionId = ", entry.content2});
            // Skips sessions that already have a GROUP_SESSIONS_TABLE row for this owner, so
            // running the upgrade again adds no duplicate sessions.
            if (!isGroupChatEntry(db, myselfUri, entry.content2)) {
                ContentValues values = new ContentValues();
                values.put("owner", myselfUri);
                values.put("remote_uri", entry.remoteUri);
                values.put("remote_name", entry.remoteName);
                values.put("group_session_id", entry.content2);
                values.put("creation_date", Long.valueOf(entry.timestamp));
                db.insert("GROUP_SESSIONS_TABLE", null, values);
                // remoteUri holds the comma-joined participant list built by
                // getGroupHistoryPreview2, so splitting it on commas gives one URI per
                // participant.
                upgradeGroupChatParticipantTable(db, myselfUri, entry.content2, entry.remoteUri.split(","));
            }
        }
    }

    private static void upgradeGroupChatParticipantTable(SQLiteDatabase db, String myselfUri, String sessionId, String[] participantUris) {
        Log.log(new Object[]{"DatabaseHelper: upgradeDB: upgradeGroupChatParticipantTable: sessionId = ", sessionId});
        ContentValues values = new ContentValues();
        for (String uri : participantUris) {
            // The local user is left out by a case-insensitive match. For example, with myselfUri
            // "me" and the list "ME,a,b", only "a" and "b" are inserted.
            if (!myselfUri.equalsIgnoreCase(uri)) {
                // One ContentValues object is reused, so it is cleared before each row is filled.
                values.clear();
                values.put("group_session_id", sessionId);
                values.put("participant_uri", uri);
                db.insert("GROUP_PARTICIPANTS_TABLE", null, values);
            }
        }
    }

    public static List loadHistoryPreviewLite(SQLiteDatabase db, String uri) {
        long time1 = SystemClock.currentThreadTimeMillis();
        // The inner query picks the highest _ID per remote_uri among this owner's rows of type 11,
        // type 0, or type 8 with null content2, excluding rows with bit 1024 set in extra. The
        // join then fetches those full rows, one per remote URI.
        Cursor cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra FROM HISTORY_TABLE JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE (owner=? AND (type=11 OR type=0 OR (type=8 AND content2 IS NULL))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m", new String[]{uri});
        long time2 = SystemClock.currentThreadTimeMillis();
        List entries = null;
        try {
            Log.logMessage("DatabaseHelper: loadHistoryPreviewLite: count: ", Integer.valueOf(cursor.getCount()));
            entries = new ArrayList();
            // Each row is turned into an entry by HistoryHandler.entryFromCursorSimple, in cursor
            // order.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    entries.add(HistoryHandler.entryFromCursorSimple(cursor));
                } while (cursor.moveToNext());
            }
            long time3 = SystemClock.currentThreadTimeMillis();
            List g_entries = getGroupHistoryPreview2(db, uri);
            long time4 = SystemClock.currentThreadTimeMillis();
            Log.logMessage("DatabaseHelper: loadHistoryPreviewLite: loadHistoryPreviewLite query: ", Long.valueOf(time2 - time1), " createEntryFromCursor interator through cursor: ", Long.valueOf(time3 - time2), " getGroupHistoryPreview: ", Long.valueOf(time4 - time3));
            if (g_entries != null) {
                // Group-session entries come first in the returned list, followed by the
                // per-contact entries.
                g_entries.addAll(entries);
                entries = g_entries;
            }
        } finally {
            // The cursor is closed even if building entries or the group query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    public static List getGroupHistoryPreview2(SQLiteDatabase db, String myselfUri) {
        HistoryEntry entry = null;
        String[] selectionArgs = {myselfUri, String.valueOf(HistoryEntry.TYPE_GROUP_CHAT), "0"};
        // Grouping by content2 and _id keeps each row separate. Ordering by content2 DESC, then
        // _id DESC, makes rows of one session adjacent, newest first. The content >= "0" filter
        // compares as text.
        Cursor cursor = db.query("HISTORY_TABLE", new String[]{"date", "content2", "remote_uri"}, "owner=? AND type=? AND content >=?", selectionArgs, "content2 ,_id ", null, "content2 DESC,_id DESC");
        List entries = new ArrayList();
        try {
            Log.logMessage("DatabaseHelper: getGroupHistoryPreview2: count: ", Integer.valueOf(cursor.getCount()));
            List participants = new ArrayList(5);
            StringBuilder remoteUris = new StringBuilder(100);
            if (cursor.moveToFirst()) {
                String lastSessionId = null;
                // Rows are ordered by session; consecutive rows of one session are merged
                // into a single entry with a comma-separated list of participant URIs.
                do {
                    String sessionId = cursor.getString(1);
                    String remoteUri = cursor.getString(2);
                    // A repeat session id only extends the participant list of the current entry.
                    // For example, the rows (s1, A), (s1, B), (s1, A) produce one entry with
                    // remoteUri "A,B".
                    if (sessionId.equals(lastSessionId)) {
                        if (!participants.contains(remoteUri)) {
                            participants.add(remoteUri);
                            remoteUris.append(",");
                            remoteUris.append(remoteUri);
                            entry.remoteUri = remoteUris.toString();
                        }
                    } else {
                        // On a new session id, the participant set and URI buffer are reset for
                        // the next entry.
                        participants.clear();
                        remoteUris.setLength(0);
                        participants.add(remoteUri);
                        remoteUris.append(remoteUri);
                        entry = new HistoryEntry();
                        entry.type = HistoryEntry.TYPE_GROUP_CHAT;
                        // The first row of a session has its highest _id, so the entry's timestamp
                        // comes from the newest row of that session.
                        entry.timestamp = cursor.getLong(0);
                        entry.content2 = sessionId;
                        entry.remoteUri = remoteUri;
                        entries.add(entry);
                        lastSessionId = sessionId;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return entries;
    }

    public static boolean isGroupChatEntry(SQLiteDatabase db, String myselfUri, String sessionId) {
        boolean bb = false;
        // A null session id or owner returns false without running a query.
        if (!(sessionId == null || myselfUri == null)) {
            Cursor cursor = db.query("GROUP_SESSIONS_TABLE", null, "owner=? AND group_session_id=?", new String[]{myselfUri, sessionId}, "_id", null, "_id DESC");
            if (cursor != null) {
                // Only whether the count is above zero matters; it is true when any row matches
                // this owner and session id.
                bb = cursor.getCount() > 0;
                cursor.close();
            }
        }
        return bb;
    }
}
