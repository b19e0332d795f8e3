/*
 * Collects the schema changes for one upgrade step and applies them to a SQLite database. Columns
 * to add, indexes to add and alter statements are each kept in a map keyed by table, and extra
 * statements are kept in a list in the order they were added. upgrade runs four phases in a fixed
 * order: all added columns, then indexes, then alters, then statements, so the later phases see
 * the columns added earlier in the same step.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class MessageSchema$Upgrade {
    /**
     * Keys are tables, so a second addCols call for the same table replaces its earlier array
     * instead of merging with it; the other two maps behave the same way.
     */
    private final HashMap addedCols = new HashMap();
    private final HashMap addedIndexes = new HashMap();
    private final HashMap alteredTables = new HashMap();
    private final ArrayList stmts = new ArrayList();
    /**
     * With the only constructor private, instances can be created only inside this class.
     */
    private MessageSchema$Upgrade() {}
    private void addCols(MessageSchema$Table table, String[] cols) {
        addedCols.put(table, cols);
    }
    private void addIndexes(MessageSchema$Table table, String[][] indexes) {
        addedIndexes.put(table, indexes);
    }
    private void alterTable(MessageSchema$Table table, String[] alterStatements) {
        alteredTables.put(table, alterStatements);
    }
    private void addStmt(MessageSchema$Statement stmt) {
        stmts.add(stmt);
    }
    final void upgrade(SQLiteDatabase db) {
        // HashMap iteration order is unspecified, so within one phase tables may be handled in any
        // order; only the order of the phases is fixed.
        for (MessageSchema$Table table : (Set<MessageSchema$Table>) addedCols.keySet()) {
            table.addCols(db, (String[]) addedCols.get(table));
        }
        for (MessageSchema$Table table : (Set<MessageSchema$Table>) addedIndexes.keySet()) {
            table.addIndexes(db, (String[][]) addedIndexes.get(table));
        }
        for (MessageSchema$Table table : (Set<MessageSchema$Table>) alteredTables.keySet()) {
            table.alter(db, (String[]) alteredTables.get(table));
        }
        // Statements run last and in insertion order, which is the only order within a phase that
        // is guaranteed.
        for (MessageSchema$Statement stmt : (ArrayList<MessageSchema$Statement>) stmts) {
            stmt.exec(db);
        }
    }
}
