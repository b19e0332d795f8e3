/*
 * Maps content URIs onto tables of the vma.db database: the first path segment names the table,
 * and a second segment narrows the selection to one _id. Each query, insert, update and delete
 * runs in the same order: it resolves the table, builds the where clause, passes the access to
 * every checker registered for that table, runs the SQL, and for writes notifies observers of the
 * given uri when rows changed. Checkers live in a static map, so every instance of the provider
 * shares them.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The messaging side's own data (authority bvolte.vma): content://bvolte.vma/TABLE is a table of
 * the application database (settings, sync_items, vma_sync_mapping, schedule_message, ...),
 * content://bvolte.vma/TABLE/ID one row of it. Parts of the app can watch the access to a table.
 */
public class ApplicationProvider extends ContentProvider {
    public static final String AUTHORITY = "bvolte.vma";
    private static final String DB_NAME = "vma.db";

    /** The kinds of access to a table. */
    public enum AccessType {
        QUERY,
        INSERT,
        UPDATE,
        DELETE
    }

    /** Told of each access to the table it is added for. */
    public interface AccessChecker {
        void checkTable(String tableName, AccessType accessType, String selection, String[] selectionArgs,
                ContentValues values);
    }

    /**
     * Keyed by table name; every read and write of the map or its lists synchronizes on the map
     * itself.
     */
    private static final HashMap<String, List<AccessChecker>> checkers = new HashMap<String, List<AccessChecker>>();

    private AppDatabaseHelper helper;

    public static void addAccessChecker(String tableName, AccessChecker checker) {
        synchronized (checkers) {
            List<AccessChecker> list = checkers.get(tableName);
            if (list == null) {
                list = new ArrayList<AccessChecker>();
                checkers.put(tableName, list);
            }
            list.add(checker);
        }
    }

    /**
     * The list is copied under the lock and the checkers run outside it, so a checker may register
     * another checker without a concurrent-modification failure; a checker added this way is first
     * called on the next access. An exception from a checker aborts the operation before any SQL
     * runs.
     */
    private static void check(String table, AccessType type, String selection, String[] args, ContentValues values) {
        List<AccessChecker> list;
        synchronized (checkers) {
            list = checkers.get(table);
            list = list == null ? null : new ArrayList<AccessChecker>(list);
        }
        if (list != null) {
            for (AccessChecker checker : list) {
                checker.checkTable(table, type, selection, args, values);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Every other method uses helper, so none may run before onCreate.
        helper = AppDatabaseHelper.getInstance(getContext(), DB_NAME, null, UpgradeTable.VERSION);
        return true;
    }

    /**
     * A uri with no path throws; only the first segment is read, so nothing after it can change
     * the table.
     */
    private static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("no table in " + uri);
        }
        return segments.get(0);
    }

    /**
     * Adds the row of a TABLE/ID uri to the selection.
     */
    private static String getSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTable(uri);
        String where = getSelection(uri, selection);
        check(table, AccessType.QUERY, where, selectionArgs, null);
        Cursor c = helper.getReadableDatabase().query(table, projection, where, selectionArgs, null, null, sortOrder);
        // Lets this cursor be refreshed by the notifyChange calls made on the same uri by writes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        check(table, AccessType.INSERT, null, null, values);
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_NONE);
        // insertWithOnConflict returns -1 on failure; the caller then gets null and no change is
        // notified.
        if (id < 0) {
            Logger.error(getClass(), "insert: failed for " + uri + ": " + values);
            return null;
        }
        // Built from the table name, not the given uri, so an insert through settings/5 still
        // returns settings/NEWID.
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        String where = getSelection(uri, selection);
        check(table, AccessType.UPDATE, where, selectionArgs, values);
        int count = helper.getWritableDatabase().update(table, values, where, selectionArgs);
        // Writes that touch no rows send no notification, so observers do not requery for nothing.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        String where = getSelection(uri, selection);
        check(table, AccessType.DELETE, where, selectionArgs, null);
        int count = helper.getWritableDatabase().delete(table, where, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String table = getTable(uri);
        return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + AUTHORITY + "." + table;
    }
}
