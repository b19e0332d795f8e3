/*
 * Removes a message's row from the pending table. MSG_ID is the one-based bind index.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$PendingDelete
{
    
    final String SQL = "DELETE FROM pending WHERE msg_id = ?";
    
    final int MSG_ID = 1;
}
