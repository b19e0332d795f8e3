/*
 * Adds a pending row for one message, with tries, retry_time and error all starting at zero.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$PendingInsert
{
    
    final String SQL = "INSERT INTO pending(msg_id,tries,retry_time,error) VALUES(?, 0, 0, 0)";
    
    final int MSG_ID = 1;
}
