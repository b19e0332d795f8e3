/*
 * Writes a thread's sync state. Any row that conflicts on a unique key is replaced. Bind indexes
 * run from one to five in column order.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$SyncStateInsert
{
    
    final String SQL = "INSERT OR REPLACE INTO sync_state"
            + "(native_id,thread_id,state,min_sms_msg_id,min_mms_msg_id)"
            + " VALUES(?, ?, ?, ?, ?)";
    
    final int NATIVE_ID = 1;
    final int THREAD_ID = 2;
    final int STATE = 3;
    final int MIN_SMS_ID = 4;
    final int MIN_MMS_ID = 5;
}
