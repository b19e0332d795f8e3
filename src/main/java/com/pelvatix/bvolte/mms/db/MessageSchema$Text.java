/*
 * Describes the text table to the base table class: its name, four columns (an integer thread_id
 * marked notNull, plus subject, body and extra text columns with no constraints) and the virtual
 * module name.
 */
package com.pelvatix.bvolte.mms.db;

public class MessageSchema$Text extends MessageSchema$Table {
    public static final String TABLE = "text";
    @Override
    protected String getTableName() {
        return TABLE;
    }
    @Override
    protected MessageSchema$ColumnDef[] getColumnDefs() {
        return new MessageSchema$ColumnDef[] {
                new MessageSchema$ColumnDef("thread_id", "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef("subject", "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef("body", "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef("extra", "TEXT", MessageSchema.noConstraints)
        };
    }
    @Override
    protected String getVirtualModule() {
        // FTS3 is SQLite's full-text search module; it is the module named for this table.
        return "FTS3";
    }
}
