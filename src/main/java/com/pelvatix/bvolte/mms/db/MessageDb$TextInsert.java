/*
 * Inserts a text row whose rowid is the message id, which is how the joins on message._id =
 * text.rowid find it.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$TextInsert
{
    
    final String SQL = "INSERT INTO text(rowid,thread_id,subject,body,extra) VALUES(?, ?, ?, ?, ?)";
    
    final int MSG_ID = 1;
    final int THREAD_ID = 2;
    final int SUBJECT = 3;
    final int BODY = 4;
    final int EXTRA = 5;
}
