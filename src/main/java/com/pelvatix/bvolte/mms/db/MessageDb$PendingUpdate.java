/*
 * Rewrites one message's pending tries, retry_time and error. Indexes follow the placeholder
 * order, with msg_id last.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$PendingUpdate
{
    
    final String SQL = "UPDATE pending SET tries = ?, retry_time = ?, error = ? WHERE msg_id = ?";
    
    final int TRIES = 1;
    final int RETRY_TIME = 2;
    final int ERROR = 3;
    final int MSG_ID = 4;
}
