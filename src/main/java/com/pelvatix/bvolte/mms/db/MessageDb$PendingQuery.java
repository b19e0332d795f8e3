/*
 * Joins pending rows to their message's status and keeps the rows whose retry_time is at or before
 * the bound time.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$PendingQuery
{
    
    final String BASE_SQL = "SELECT pending.msg_id,pending.tries,pending.retry_time,pending.error,message.status"
            + " FROM pending" + " INNER JOIN message ON pending.msg_id = message._id"
            + " WHERE pending.retry_time <= ?";
    
    /**
     * RETRY_SQL returns due rows, earliest retry first. ID_SQL narrows the result to one message
     * and binds the time first, then msg_id.
     */
    final String RETRY_SQL = BASE_SQL + " ORDER BY pending.retry_time";
    
    final String ID_SQL = BASE_SQL + " AND pending.msg_id = ?";
    
    final int MSG_ID = 0;
    final int TRIES = 1;
    final int RETRY_TIME = 2;
    final int ERROR = 3;
    final int STATUS = 4;
}
