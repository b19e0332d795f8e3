/*
 * Holds two message lookups by base_msg_id that share one column order; LOCKED_SQL also requires
 * locked = 0, so locked messages are left out.
 */
package com.pelvatix.bvolte.mms.db;

interface DeleteMsgQuery
{
    public static final String LOCKED_SQL = "SELECT _id,type,thread_id,native_id FROM message WHERE base_msg_id = ? AND locked = 0";
    public static final int NATIVE_ID = 3;
    public static final int ROW_ID = 0;
    public static final String SQL = "SELECT _id,type,thread_id,native_id FROM message WHERE base_msg_id = ?";
    public static final int THREAD_ID = 2;
    public static final int TYPE = 1;

}
