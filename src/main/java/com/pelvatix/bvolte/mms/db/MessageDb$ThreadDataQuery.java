/*
 * Reads one thread's attributes together with its newest message and that message's text. Ordering
 * by time and then _id, both descending, with LIMIT 1 picks the latest message and breaks a time
 * tie in favor of the higher id. A thread with no message yields no row, because of the inner
 * joins.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadDataQuery
{
    
    final String SQL = "SELECT thread.type,thread.native_id,thread.user_id,thread.muted,thread.recipients"
            + ",message.time,message._id,text.body,text.subject,text.extra,message.status FROM message"
            + " INNER JOIN thread ON message.thread_id = thread._id"
            + " INNER JOIN text ON message._id = text.rowid"
            + " WHERE thread._id = ? ORDER BY message.time DESC,message._id DESC LIMIT 1";
    
    /**
     * Zero-based cursor indexes. BODY comes before SUBJECT here.
     */
    final int TYPE = 0;
    final int NATIVE_ID = 1;
    final int USER_ID = 2;
    final int MUTED = 3;
    final int RECIPIENTS = 4;
    final int TIME = 5;
    final int LAST_MSG_ID = 6;
    final int BODY = 7;
    final int SUBJECT = 8;
    final int EXTRA = 9;
    final int STATUS = 10;
}
