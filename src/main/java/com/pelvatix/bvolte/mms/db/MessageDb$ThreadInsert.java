/*
 * Inserts a thread row with fourteen bound values. Each constant is the one-based placeholder
 * index in column order, from TYPE at 1 to IS_NOTIFICATION at 14.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadInsert
{
    
    final String SQL = "INSERT INTO thread(type,native_id,user_id,unique_id,recipients"
            + ",time,last_msg_id,count,unread,failed,draft,muted,snippet,is_notification)"
            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    final int TYPE = 1;
    final int NATIVE_ID = 2;
    final int USER_ID = 3;
    final int UNIQUE_ID = 4;
    final int RECIPIENTS = 5;
    final int TIME = 6;
    final int LAST_MSG_ID = 7;
    /**
     * The count, unread, failed and draft counters have placeholders, so the caller binds each of
     * them.
     */
    final int COUNT = 8;
    final int UNREAD = 9;
    final int FAILED = 10;
    final int DRAFT = 11;
    final int MUTED = 12;
    final int SNIPPET = 13;
    final int IS_NOTIFICATION = 14;
}
