/*
 * Deletes a thread's text rows, matching thread_id with MATCH rather than equality.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$TextThreadDelete
{
    
    final String SQL = "DELETE FROM text WHERE thread_id MATCH ?";
    
    final int THREAD_ID = 1;
}
