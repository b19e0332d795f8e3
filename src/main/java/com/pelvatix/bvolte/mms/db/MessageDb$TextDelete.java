/*
 * Deletes a message's text row, whose rowid equals the message id.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$TextDelete
{
    
    final String SQL = "DELETE FROM text WHERE rowid = ?";
    
    final int MSG_ID = 1;
}
