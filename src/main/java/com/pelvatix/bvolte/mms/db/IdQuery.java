/*
 * Holds the queries that load the message and thread id rows, with the column index of each
 * selected column.
 */
package com.pelvatix.bvolte.mms.db;

interface IdQuery
{
    /**
     * Rows come sorted by thread_id, so all messages of one thread arrive next to each other.
     */
    public static final String MSG_SQL = "SELECT _id,native_id,thread_id,time,type FROM message ORDER BY thread_id";
    public static final int MSG_NATIVE_ID = 1;
    public static final int MSG_ROW_ID = 0;
    public static final int MSG_THREAD_ID = 2;
    public static final int MSG_TIME = 3;
    public static final int MSG_TYPE = 4;
    public static final String THREAD_SQL = "SELECT _id,native_id,muted FROM thread";
    public static final int THREAD_MUTED = 2;
    public static final int THREAD_NATIVE_ID = 1;
    public static final int THREAD_ROW_ID = 0;

}
