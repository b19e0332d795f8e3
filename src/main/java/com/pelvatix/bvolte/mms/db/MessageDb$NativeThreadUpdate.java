/*
 * Selections for rows that still need a read or seen update, either within one bound thread_id or
 * across all rows.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$NativeThreadUpdate
{
    
    final String THREAD_READ_WHERE = "thread_id = ? AND (read = 0 OR seen = 0)";
    
    final String THREAD_SEEN_WHERE = "thread_id = ? AND seen = 0";
    
    final String READ_WHERE = "(read = 0 OR seen = 0)";
    
    final String SEEN_WHERE = "seen = 0";
}
