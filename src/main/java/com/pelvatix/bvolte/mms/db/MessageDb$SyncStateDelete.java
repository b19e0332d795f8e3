/*
 * Removes one thread's sync state. THREAD_ID is the one-based bind index.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$SyncStateDelete
{
    
    final String SQL = "DELETE FROM sync_state WHERE thread_id = ?";
    
    final int THREAD_ID = 1;
}
