/*
 * Loads one message by row id, joined to its text row through rowid. It returns the native and
 * thread ids, time, status, addresses, locked, seen and read flags, subject and body.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$SmsDataQuery
{
    
    final String SQL = "SELECT message.native_id,message.thread_id,message.time,message.status"
            + ",message.from_addr,message.to_addr,message.locked,message.seen,message.read"
            + ",text.subject,text.body FROM message"
            + " INNER JOIN text ON message._id = text.rowid WHERE message._id = ?";
    
    /**
     * Zero-based cursor indexes, in SELECT order.
     */
    final int NATIVE_ID = 0;
    final int THREAD_ID = 1;
    final int TIME = 2;
    final int STATUS = 3;
    final int FROM = 4;
    final int TO = 5;
    final int LOCKED = 6;
    final int SEEN = 7;
    final int READ = 8;
    final int SUBJECT = 9;
    final int BODY = 10;
}
