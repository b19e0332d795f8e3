/*
 * Describes the thread table to the base table class through three overrides: its name, twenty
 * column definitions and six index definitions. Every column name comes from the shared column
 * interface, so the schema and code that reads these columns stay in step. The first fourteen
 * columns, from _id to snippet, carry the autoIncrement or notNull constraint constant. The last
 * six carry noConstraints, except group_created, which uses defaultZero.
 */
package com.pelvatix.bvolte.mms.db;

public class MessageSchema$Thread extends MessageSchema$Table {
    public static final String TABLE = "thread";
    @Override
    protected String getTableName() {
        return TABLE;
    }
    @Override
    protected MessageSchema$ColumnDef[] getColumnDefs() {
        // Each call builds a fresh array, so a caller that changes the returned array leaves later
        // calls unaffected.
        return new MessageSchema$ColumnDef[] {
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.ROW_ID, "INTEGER", MessageSchema.autoIncrement),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.TYPE, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.NATIVE_ID, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.USER_ID, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.UNIQUE_ID, "TEXT", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.RECIPIENTS, "TEXT", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.TIME, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.LAST_MSG_ID, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.COUNT, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.UNREAD, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.FAILED, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.DRAFT, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.MUTED, "INTEGER", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.SNIPPET, "TEXT", MessageSchema.notNull),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.GROUP_NAME, "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.GROUP_CREATOR, "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.GROUP_CREATED, "INTEGER", MessageSchema.defaultZero),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.AVATAR, "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.BACKGROUND, "TEXT", MessageSchema.noConstraints),
                new MessageSchema$ColumnDef(MessageSchema$Thread$Column.IS_NOTIFICATION, "TEXT", MessageSchema.noConstraints)

        };
    }
    @Override
    protected MessageSchema$Index[] getIndexes() {
        // Five of the indexes are passed false: native_id alone, user_id with time, type alone,
        // unread alone and last_msg_id alone.
        return new MessageSchema$Index[] {
                new MessageSchema$Index(false, new String[] {MessageSchema$Thread$Column.NATIVE_ID}),
                new MessageSchema$Index(false, new String[] {MessageSchema$Thread$Column.USER_ID, MessageSchema$Thread$Column.TIME}),
                new MessageSchema$Index(false, new String[] {MessageSchema$Thread$Column.TYPE}),
                new MessageSchema$Index(false, new String[] {MessageSchema$Thread$Column.UNREAD}),
                new MessageSchema$Index(true, new String[] {MessageSchema$Thread$Column.UNIQUE_ID, MessageSchema$Thread$Column.TYPE}),
                new MessageSchema$Index(false, new String[] {MessageSchema$Thread$Column.LAST_MSG_ID})

        };
    }
}
