/*
 * Wraps content resolver and database calls. Each overload that takes only a context gets the
 * resolver from context.getContentResolver() and hands off to the resolver overload. The resolver
 * overloads catch SQLiteException alone, so other runtime exceptions still reach the caller. The
 * SQLiteDatabase overloads pass straight through without catching. getCount and getMax build on
 * query and close the cursor they open.
 */
package com.pelvatix.bvolte.mms.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;

/**
 * Runs content resolver and database calls, logging a SQLite failure and answering it with
 * null, 0 or -1 instead of throwing.
 */
public final class SqliteWrapper {
    /**
     * The private constructor prevents instances; the class is used only through its static
     * methods.
     */
    private SqliteWrapper() {
    }

    /**
     * Callers must check for null, which stands for a caught SQLiteException; the caller owns and
     * must close a returned cursor.
     */
    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            Logger.error(SqliteWrapper.class, "query: " + uri, e);
            return null;
        }
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return query(context, context.getContentResolver(), uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * A return of -1 tells a caught SQLiteException apart from 0, which means no rows matched.
     */
    public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            Logger.error(SqliteWrapper.class, "update: " + uri, e);
            return -1;
        }
    }

    public static int update(Context context, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return update(context, context.getContentResolver(), uri, values, where, selectionArgs);
    }

    /**
     * Nothing is caught here, so an SQLiteException reaches the caller, unlike in the resolver
     * overloads.
     */
    public static int update(SQLiteDatabase db, String table, ContentValues values, String where,
            String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    /**
     * As with update, -1 means a caught SQLiteException, while 0 means nothing matched the where
     * clause.
     */
    public static int delete(Context context, ContentResolver resolver, Uri uri, String where,
            String[] selectionArgs) {
        try {
            return resolver.delete(uri, where, selectionArgs);
        } catch (SQLiteException e) {
            Logger.error(SqliteWrapper.class, "delete: " + uri, e);
            return -1;
        }
    }

    public static int delete(Context context, Uri uri, String where, String[] selectionArgs) {
        return delete(context, context.getContentResolver(), uri, where, selectionArgs);
    }

    /**
     * A null result can also come from the provider itself, so callers cannot tell that case apart
     * from a caught exception.
     */
    public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException e) {
            Logger.error(SqliteWrapper.class, "insert: " + uri, e);
            return null;
        }
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return insert(context, context.getContentResolver(), uri, values);
    }

    /**
     * RemoteException and OperationApplicationException pass to the caller; the overload below
     * catches them.
     */
    public static ContentProviderResult[] applyBatch(Context context, ContentResolver resolver, String authority,
            ArrayList<ContentProviderOperation> ops) throws RemoteException, OperationApplicationException {
        return resolver.applyBatch(authority, ops);
    }

    public static ContentProviderResult[] applyBatch(Context context, String authority,
            ArrayList<ContentProviderOperation> ops) {
        // Every exception, not only SQLite ones, is caught here and answered with an empty array,
        // so callers should compare the result length with ops.size() to detect failure.
        try {
            return applyBatch(context, context.getContentResolver(), authority, ops);
        } catch (Exception e) {
            Logger.error(SqliteWrapper.class, "applyBatch: " + authority, e);
            return new ContentProviderResult[0];
        }
    }

    /**
     * Counts the rows of a content uri that match the selection.
     */
    public static int getCount(Context context, Uri uri, String selection, String[] selectionArgs,
            String sortOrder) {
        // Only _id is asked for because only the row count is needed; a null cursor gives 0, the
        // same as no match.
        Cursor c = query(context, uri, new String[] {"_id"}, selection, selectionArgs, sortOrder);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static int getCount(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        // queryNumEntries returns a long count, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, table, selection, selectionArgs);
    }

    /**
     * Returns the largest value of a column among the rows that match the selection, 0 if none.
     */
    public static long getMax(Context context, Uri uri, String column, String selection) {
        // The column is inserted into the SQL as written, so it must be a valid column name or
        // expression for the provider. A cursor with no rows makes moveToFirst false and gives 0.
        Cursor c = query(context, uri, new String[] {"MAX(" + column + ")"}, selection, null, null);
        if (c == null) {
            return 0L;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static int executeUpdateDelete(SQLiteDatabase db, SQLiteStatement stmt) {
        // The statement comes from the caller, already compiled and bound; the result is the
        // number of rows it changed.
        return stmt.executeUpdateDelete();
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, ContentValues values, int conflict) {
        // The conflict argument is one of the SQLiteDatabase.CONFLICT_ values; the result is the
        // new row id, or -1 on error or when an ignored conflict skips the row.
        return db.insertWithOnConflict(table, null, values, conflict);
    }

    /**
     * Returns the number of rows changed by the last INSERT, UPDATE or DELETE on this connection.
     */
    public static int getChanges(SQLiteDatabase db) {
        // Run this right after the write it measures, because any later write on the connection
        // replaces the count that changes() reports.
        return (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
    }
}
