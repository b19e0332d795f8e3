package com.pelvatix.bvolte.mms.db;

/**
 * An index on one or more columns of a table.
 */
public class MessageSchema$Index {
    final boolean unique;
    final String[] cols;

    public MessageSchema$Index(boolean unique, String[] cols) {
        this.unique = unique;
        this.cols = cols;
    }

    /**
     * Index names are made of the table and column names, e.g. thread_user_id_time.
     */
    final String getName(String table) {
        StringBuilder sb = new StringBuilder(table);
        for (String col : cols) {
            // Two indexes on the same table and columns get the same name, whatever their
            // uniqueness.
            sb.append('_').append(col);
        }
        return sb.toString();
    }
}
