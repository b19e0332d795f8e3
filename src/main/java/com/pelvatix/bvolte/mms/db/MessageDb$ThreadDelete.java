/*
 * Deletes a thread row by id. THREAD_ID is the one-based bind index.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadDelete
{
    
    final String SQL = "DELETE FROM thread WHERE _id = ?";
    
    final int THREAD_ID = 1;
}
