/*
 * Wraps SQLiteDatabase transaction calls and keeps a count of waiting readers for each database;
 * addWaiter and removeWaiter are meant to be called in pairs around a read.
 */
package com.pelvatix.bvolte.mms.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.WeakHashMap;

/**
 * Transaction helpers for the message database. Readers register as waiters while their query
 * runs; a writer's transaction yields to them between its steps.
 */
public class DbUtil {
    /**
     * Weak keys let a database that is no longer referenced drop out; the one-element int array is
     * a mutable counter, so an increment needs no re-put.
     */
    private static final WeakHashMap<SQLiteDatabase, int[]> waiters = new WeakHashMap<SQLiteDatabase, int[]>();

    public static void beginTransaction(SQLiteDatabase db) {
        db.beginTransactionNonExclusive();
    }

    public static void setTransactionSuccessful(SQLiteDatabase db) {
        db.setTransactionSuccessful();
    }

    public static void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    public static void addWaiter(SQLiteDatabase db) {
        synchronized (waiters) {
            int[] count = waiters.get(db);
            if (count == null) {
                count = new int[1];
                waiters.put(db, count);
            }
            count[0]++;
        }
    }

    public static void removeWaiter(SQLiteDatabase db) {
        synchronized (waiters) {
            int[] count = waiters.get(db);
            // The entry is removed when its count reaches zero; a remove with no entry does
            // nothing.
            if (count != null && --count[0] <= 0) {
                waiters.remove(db);
            }
        }
    }
}
