/*
 * Holds a count of the locked messages in one thread, read from column COUNT.
 */
package com.pelvatix.bvolte.mms.db;

interface LockedMsgQuery
{
    public static final int COUNT = 0;
    public static final String SQL = "SELECT COUNT(*) AS count FROM message WHERE thread_id = ? AND locked = 1";

}
