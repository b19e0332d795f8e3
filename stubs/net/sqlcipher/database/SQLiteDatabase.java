/*
 * Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the encrypted SQLite library
 * for Android, whose native library cannot load here). Passwords are accepted and not used for
 * encryption; every call is handed to android.database.sqlite.SQLiteDatabase. rawExecSQL also
 * takes the two SQLCipher statements the project's migration uses: "ATTACH ... KEY '...'"
 * (attached without the key) and "SELECT sqlcipher_export('name')", which copies the main
 * database's schema and rows into the attached one.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.SQLException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)^\\s*ATTACH\\b.*?(\\s+KEY\\s+'(?:[^']|'')*')\\s*;?\\s*$");

    private static final Pattern EXPORT = Pattern.compile("(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$");

    private static final Pattern CREATE_HEAD = Pattern.compile("(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        // The password is dropped, so a wrong password still opens the file, where SQLCipher would
        // use it as the key and fail.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public static SQLiteDatabase openDatabase(String path, String password, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public void execSQL(String sql) throws SQLException {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
            return;
        }
        Matcher attach = ATTACH_KEY.matcher(sql);
        if (attach.matches()) {
            // Cuts out the matched KEY clause: ATTACH DATABASE 'a.db' AS enc KEY 'x' runs as
            // ATTACH DATABASE 'a.db' AS enc, so the file stays plain SQLite, where SQLCipher would
            // encrypt it with that key.
            sql = sql.substring(0, attach.start(1)) + sql.substring(attach.end(1));
        }
        execSQL(sql);
    }

    /**
     * Emulates SQLCipher's built-in export: each object's CREATE is rerun with the schema name
     * after its head, tables first so indexes, views and triggers find them, then table rows and
     * sqlite_sequence are copied.
     */
    private void export(String schema) {
        List<String[]> objects = new ArrayList<String[]>();
        Cursor cursor = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type='table' DESC", null);
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        for (String[] object : objects) {
            Matcher head = CREATE_HEAD.matcher(object[2]);
            if (head.find()) {
                execSQL(head.group(1) + schema + "." + object[2].substring(head.end()));
            }
        }
        for (String[] object : objects) {
            if ("table".equals(object[0])) {
                execSQL("INSERT INTO " + schema + ".\"" + object[1] + "\" SELECT * FROM main.\"" + object[1] + "\"");
            }
        }
        Cursor sequence = db.rawQuery("SELECT name FROM main.sqlite_master WHERE name='sqlite_sequence'", null);
        try {
            if (sequence.moveToFirst()) {
                execSQL("DELETE FROM " + schema + ".sqlite_sequence");
                execSQL("INSERT INTO " + schema + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
        } finally {
            sequence.close();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
