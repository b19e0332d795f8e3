package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

/**
 * A table of the message database: subclasses give its name, columns, indexes and, for a virtual
 * table, the module it is created with.
 */
public abstract class MessageSchema$Table {
    protected abstract String getTableName();

    protected abstract MessageSchema$ColumnDef[] getColumnDefs();

    protected MessageSchema$Index[] getIndexes() {
        return new MessageSchema$Index[0];
    }

    /**
     * Returns the module of a virtual table, or null for a plain table.
     */
    protected String getVirtualModule() {
        return null;
    }

    /**
     * With ifNotExists false, creating a table that already exists makes execSQL throw.
     */
    final void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String module = getVirtualModule();
        // A non-null module makes this a virtual table created USING that module.
        StringBuilder sb = new StringBuilder(module == null ? "CREATE TABLE " : "CREATE VIRTUAL TABLE ");
        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(getTableName());
        if (module != null) {
            sb.append(" USING ").append(module);
        }
        sb.append('(');
        MessageSchema$ColumnDef[] cols = getColumnDefs();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // a virtual FTS table takes column names only
            sb.append(module == null ? cols[i].getDef() : cols[i].name);
        }
        sb.append(')');
        db.execSQL(sb.toString());
    }

    final void createIndexes(SQLiteDatabase db, boolean ifNotExists) {
        for (MessageSchema$Index index : getIndexes()) {
            createIndex(db, index, ifNotExists);
        }
    }

    private void createIndex(SQLiteDatabase db, MessageSchema$Index index, boolean ifNotExists) {
        String table = getTableName();
        StringBuilder sb = new StringBuilder(index.unique ? "CREATE UNIQUE INDEX " : "CREATE INDEX ");
        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }
        // The name depends only on table and columns, so without IF NOT EXISTS a second create of
        // the same index fails.
        sb.append(index.getName(table)).append(" ON ").append(table).append('(');
        for (int i = 0; i < index.cols.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(index.cols[i]);
        }
        sb.append(')');
        db.execSQL(sb.toString());
    }

    final void drop(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database where the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    /**
     * Adds the named columns, with their definitions from getColumnDefs.
     */
    final void addCols(SQLiteDatabase db, String[] names) {
        // Names not in getColumnDefs are skipped without error, and columns are added in
        // getColumnDefs order rather than the order given.
        HashSet<String> wanted = new HashSet<String>();
        for (String name : names) {
            wanted.add(name);
        }
        for (MessageSchema$ColumnDef col : getColumnDefs()) {
            if (wanted.contains(col.name)) {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + col.getDef());
            }
        }
    }

    /**
     * Adds indexes, each given as its column names, with the uniqueness it has in getIndexes.
     */
    final void addIndexes(SQLiteDatabase db, String[][] indexes) {
        // An index whose columns match no entry of getIndexes, in the same order, is created
        // non-unique.
        MessageSchema$Index[] defined = getIndexes();
        for (String[] cols : indexes) {
            boolean unique = false;
            for (MessageSchema$Index index : defined) {
                if (java.util.Arrays.equals(index.cols, cols)) {
                    unique = index.unique;
                    break;
                }
            }
            // Always IF NOT EXISTS, so an index that is already there is kept as it is, even if
            // its uniqueness differs.
            createIndex(db, new MessageSchema$Index(unique, cols), true);
        }
    }

    /**
     * Runs the given ALTER TABLE clauses on this table, e.g. "RENAME TO old_thread".
     */
    final void alter(SQLiteDatabase db, String[] alterStatements) {
        for (String stmt : alterStatements) {
            // Each clause is its own statement, and every one names getTableName, so clauses after
            // a RENAME TO still address the old name.
            db.execSQL("ALTER TABLE " + getTableName() + " " + stmt);
        }
    }

    @Override
    public String toString() {
        return getTableName();
    }
}
