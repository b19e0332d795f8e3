/*
 * Describes the tables of the message database as MessageSchema$Table subclasses, each giving its
 * name, column definitions and indexes, and keeps one instance of each in a fixed array. The
 * constraint constants are the clauses that MessageSchema$ColumnDef.getDef appends after a
 * column's SQL type. Callers reach the tables through getTables, and upgrade works through the
 * same array in order: it first drops every table, then creates each table followed by its
 * indexes. Nothing is migrated, so every row is lost on a version change.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the message database (message.db): the tables that the queries in this package name,
 * their columns and indexes.
 */
public class MessageSchema {
    /**
     * Column constraint clauses.
     */
    static final String noConstraints = "";
    static final String notNull = "NOT NULL";
    /**
     * Gives _id the SQLite AUTOINCREMENT behaviour, so the id of a deleted row is never handed out
     * again.
     */
    static final String autoIncrement = "PRIMARY KEY AUTOINCREMENT";
    /**
     * Lets an insert leave out the column and still satisfy NOT NULL, since the column then reads
     * 0.
     */
    static final String defaultZero = "NOT NULL DEFAULT 0";

    /**
     * Schema of the message table: one row per SMS, MMS or MMS part; the text lives in the text
     * table under the same rowid.
     */
    static class Message extends MessageSchema$Table {
        /**
         * getTableName returns this constant, so the CREATE, DROP, ALTER and index statements all
         * use this name.
         */
        public static final String TABLE = "message";
        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            // The CREATE TABLE statement lists the columns in this order, and addCols finds a
            // column's definition here by name, so any column added later through addCols must
            // also be listed here.
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("_id", "INTEGER", autoIncrement),
                    new MessageSchema$ColumnDef("type", "INTEGER", notNull),
                    new MessageSchema$ColumnDef("native_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("base_msg_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("part_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("user_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("updated", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("time", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("status", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("outbound", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("thread_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("from_addr", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("to_addr", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("locked", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("seen", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("read", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("size", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("mid", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("xid", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("media", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("body_type", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("content_type", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("content", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("content_disp", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("duration", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("width", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("height", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("protocol", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("content_loc", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("read_report", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("headers", "TEXT", noConstraints)
            };
        }
        @Override
        protected MessageSchema$Index[] getIndexes() {
            // Each index is named after the table and its columns, e.g. message_thread_id_time. A
            // composite index such as (thread_id, time) can serve both a lookup by thread and an
            // ordering by time within that thread.
            return new MessageSchema$Index[] {
                    new MessageSchema$Index(false, new String[] {"thread_id", "time"}),
                    new MessageSchema$Index(false, new String[] {"base_msg_id"}),
                    new MessageSchema$Index(false, new String[] {"native_id"}),
                    new MessageSchema$Index(false, new String[] {"status", "type"}),
                    new MessageSchema$Index(false, new String[] {"mid"}),
                    new MessageSchema$Index(false, new String[] {"content_loc"})
            };
        }
    }

    /**
     * Normalized addresses; their row ids are the address ids.
     */
    static class Address extends MessageSchema$Table {
        public static final String TABLE = "address";
        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            // _id is the address id, and the text column is NOT NULL, so each row holds an
            // address.
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("_id", "INTEGER", autoIncrement),
                    new MessageSchema$ColumnDef("address", "TEXT", notNull)
            };
        }
        @Override
        protected MessageSchema$Index[] getIndexes() {
            // Being unique, this index makes an insert of an address text that is already stored
            // fail with a constraint error, so each address text keeps a single id.
            return new MessageSchema$Index[] {
                    new MessageSchema$Index(true, new String[] {"address"})
            };
        }
    }

    /**
     * Links found in the text parts of messages.
     */
    static class Link extends MessageSchema$Table {
        public static final String TABLE = "link";
        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("_id", "INTEGER", autoIncrement),
                    new MessageSchema$ColumnDef("msg_id", "INTEGER", notNull),
                    new MessageSchema$ColumnDef("part_id", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("content_type", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("content", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("link", "TEXT", noConstraints),
                    new MessageSchema$ColumnDef("updated", "INTEGER", defaultZero)
            };
        }
        @Override
        protected MessageSchema$Index[] getIndexes() {
            // The index is named link_msg_id_part_id, and it serves lookups of the links of one
            // message, or of one part within it.
            return new MessageSchema$Index[] {
                    new MessageSchema$Index(false, new String[] {"msg_id", "part_id"})
            };
        }
    }

    /**
     * Messages waiting to be sent, with their retry state.
     */
    static class Pending extends MessageSchema$Table {
        public static final String TABLE = "pending";
        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            // PRIMARY KEY is put in the type with no constraint clause, so getDef yields "msg_id
            // INTEGER PRIMARY KEY". The column is then the rowid, and a message id can have at
            // most one pending row.
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("msg_id", "INTEGER PRIMARY KEY", noConstraints),
                    new MessageSchema$ColumnDef("tries", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("retry_time", "INTEGER", defaultZero),
                    new MessageSchema$ColumnDef("error", "INTEGER", defaultZero)
            };
        }
    }

    /**
     * Sync state of each thread against the native (telephony) store.
     */
    static class SyncState extends MessageSchema$Table {
        public static final String TABLE = "sync_state";

        /**
         * A state is meant to be stored as its ordinal, and get maps an ordinal back to a state.
         * Reordering or inserting constants would therefore change the meaning of every stored
         * value.
         */
        enum State {
            INITIAL,
            THREAD_SYNCED,
            SYNCED;

            /**
             * Indexes into values(), so 2 gives SYNCED, and an ordinal below 0 or above 2 throws
             * ArrayIndexOutOfBoundsException.
             */
            static State get(int ordinal) {
                return values()[ordinal];
            }
        }

        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            // native_id is the rowid, so there is one row per native thread id, and the index on
            // thread_id serves lookups by the local thread.
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("native_id", "INTEGER PRIMARY KEY", noConstraints),
                    new MessageSchema$ColumnDef("thread_id", "INTEGER", notNull),
                    new MessageSchema$ColumnDef("state", "INTEGER", notNull),
                    new MessageSchema$ColumnDef("min_sms_msg_id", "INTEGER", notNull),
                    new MessageSchema$ColumnDef("min_mms_msg_id", "INTEGER", notNull)
            };
        }
        @Override
        protected MessageSchema$Index[] getIndexes() {
            return new MessageSchema$Index[] {
                    new MessageSchema$Index(false, new String[] {"thread_id"})
            };
        }
    }

    /**
     * Global state of the store, one row per type, its data encoded as text.
     */
    static class GlobalState extends MessageSchema$Table {
        public static final String TABLE = "global_state";

        /**
         * The type column is the INTEGER PRIMARY KEY, so the table can hold at most one row for
         * each type value.
         */
        enum StateType {
            SYNC,
            SMS_IDS,
            MMS_IDS,
            NATIVE_DELETES
        }

        @Override
        protected String getTableName() {
            return TABLE;
        }
        @Override
        protected MessageSchema$ColumnDef[] getColumnDefs() {
            return new MessageSchema$ColumnDef[] {
                    new MessageSchema$ColumnDef("type", "INTEGER PRIMARY KEY", noConstraints),
                    new MessageSchema$ColumnDef("data", "TEXT", noConstraints)
            };
        }
    }

    /**
     * A single instance of each table is shared by all callers. The array order is both the drop
     * order and the create order used in upgrade.
     */
    private static final MessageSchema$Table[] tables = new MessageSchema$Table[] {
            new MessageSchema$Thread(),
            new Message(),
            new MessageSchema$Text(),
            new Address(),
            new Link(),
            new Pending(),
            new SyncState(),
            new GlobalState()
    };

    /**
     * Returns the array itself rather than a copy, so a caller that writes into it changes what
     * upgrade works on.
     */
    static MessageSchema$Table[] getTables() {
        return tables;
    }

    /**
     * The store is rebuilt from the native store, so an older schema is dropped and created anew.
     */
    static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so every upgrade rebuilds the whole schema. DROP
        // TABLE IF EXISTS lets a table that is absent from the old schema be skipped without an
        // error.
        for (MessageSchema$Table table : tables) {
            table.drop(db);
        }
        // The creates run without IF NOT EXISTS, which the drops above make possible. A table or
        // index that survived them would throw an SQLException here. Each table's indexes are
        // created right after the table itself, because CREATE INDEX needs the table to exist.
        for (MessageSchema$Table table : tables) {
            table.createTable(db, false);
            table.createIndexes(db, false);
        }
    }
}
