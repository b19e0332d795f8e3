/*
 * Sets unread and muted, and skips rows whose muted value already equals the bound one.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadMutedUpdate
{
    
    final String THREAD_SQL = "UPDATE thread SET unread = ?, muted = ? WHERE _id = ? AND muted != ?";
    
    final String ALL_THREADS_SQL = "UPDATE thread SET unread = ?, muted = ? WHERE muted != ?";
    
    final int UNREAD = 1;
    final int MUTED = 2;
    final int ROW_ID = 3;
    /**
     * The muted-where argument is index 3 in ALL_THREADS_SQL but index 4 in THREAD_SQL, where
     * ROW_ID takes index 3.
     */
    final int ALL_MUTED_WHERE = 3;
    final int MUTED_WHERE = 4;
}
