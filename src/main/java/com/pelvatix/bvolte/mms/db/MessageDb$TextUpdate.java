/*
 * Rewrites a text row's thread, subject, body and extra. The rowid binds last, at index five.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$TextUpdate
{
    
    final String SQL = "UPDATE text SET thread_id = ?, subject = ?, body = ?, extra = ? WHERE rowid = ?";
    
    final int THREAD_ID = 1;
    final int SUBJECT = 2;
    final int BODY = 3;
    final int EXTRA = 4;
    final int MSG_ID = 5;
}
