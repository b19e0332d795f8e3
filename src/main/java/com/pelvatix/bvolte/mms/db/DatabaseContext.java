/*
 * Wraps one SQLiteDatabase and caches a compiled statement per SQL string, so a statement is
 * compiled at most once and reused until close.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Iterator;

class DatabaseContext
{
    final SQLiteDatabase db;
    /**
     * Maps an SQL string to its compiled SQLiteStatement; keys are compared by string equality.
     */
    private final HashMap stmts;

    DatabaseContext(SQLiteDatabase db)
    {
        this.db = db;
        stmts = new HashMap();
    }

    /**
     * A second call with the same SQL returns the same statement object, so callers share it and
     * must rebind their arguments before each use.
     */
    public SQLiteStatement getStatement(String sql)
    {
        SQLiteStatement stmt = (SQLiteStatement)stmts.get(sql);
        if(stmt == null)
        {
            stmt = db.compileStatement(sql);
            stmts.put(sql, stmt);
        }
        return stmt;
    }

    /**
     * The loop's update step runs after each assignment, so every cached statement is closed in
     * turn; the map itself is not emptied.
     */
    public void close()
    {
        SQLiteStatement stmt;
        for(Iterator i = stmts.values().iterator(); i.hasNext(); stmt.close())
            stmt = (SQLiteStatement)i.next();

    }
}
