package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A raw SQL statement run as one step of a schema upgrade.
 */
public class MessageSchema$Statement {
    private final String sql;

    public MessageSchema$Statement(String sql) {
        this.sql = sql;
    }

    /**
     * The SQL runs exactly as given, with no bind arguments.
     */
    final void exec(SQLiteDatabase db) {
        db.execSQL(sql);
    }
}
