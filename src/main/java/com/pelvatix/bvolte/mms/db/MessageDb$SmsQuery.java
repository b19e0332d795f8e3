/*
 * Projections and selections against the platform SMS provider. Every selection starts from
 * BASE_WHERE, which excludes rows with thread id 0, drafts and the ALL type.
 */
package com.pelvatix.bvolte.mms.db;

import android.provider.Telephony.Sms;

interface MessageDb$SmsQuery
{
    
    final String BASE_WHERE = 
            Sms.THREAD_ID + " != 0 AND " + Sms.TYPE + " != " + Sms.MESSAGE_TYPE_DRAFT +
            " AND " + Sms.TYPE + " != " + Sms.MESSAGE_TYPE_ALL;

    final String[] COLS = {
        Sms._ID,
        Sms.DATE,
        Sms.THREAD_ID,
        Sms.ADDRESS,
        Sms.BODY,
        Sms.TYPE,
        Sms.STATUS,
        Sms.LOCKED,
        Sms.SEEN,
        Sms.READ,
        Sms.PROTOCOL,
        Sms.REPLY_PATH_PRESENT,
        Sms.SERVICE_CENTER,
        Sms.SUBJECT,
        Sms.ERROR_CODE
    };
    
    /**
     * Zero-based indexes into COLS. MBOX reads the TYPE column, and SUBJECT and ERROR_CODE are
     * projected but have no index here.
     */
    final int ID = 0;
    final int DATE = 1;
    final int THREAD_ID = 2;
    final int ADDRESS = 3;
    final int BODY = 4;
    final int MBOX = 5;
    final int STATUS = 6;
    final int LOCKED = 7;
    final int SEEN = 8;
    final int READ = 9;
    final int PROTOCOL = 10;
    final int REPLY_PATH = 11;
    final int SERVICE_CENTER = 12;
    
    final String ID_WHERE = Sms._ID + " = ?";
    
    /**
     * Arguments bind as id, date, date, id. A row matches when its _id or date exceeds the bound
     * values, or when its date is equal and its _id differs. For example, with 50, 1000, 1000, 50,
     * a row with id 40 and date 1000 matches.
     */
    final String RECENT_WHERE = BASE_WHERE + " AND ("
            + Sms._ID + " > ? OR " + Sms.DATE + " > ?"
            + " OR (" + Sms.DATE + " = ? AND " + Sms._ID + " != ?))";
    
    final String RECENT_SORT = Sms._ID + " DESC";
    /**
     * The LIMIT value is a bound placeholder appended after the sort order.
     */
    final String RECENT_LIMIT_SORT = RECENT_SORT + " LIMIT ?";
    
    /**
     * Also matches rows whose _id is below the first argument. Arguments bind as low id, high id,
     * date, date, id.
     */
    final String SYNC_WHERE = BASE_WHERE
            + " AND (" + Sms._ID + " < ? OR " + Sms._ID + " > ?"
            + " OR " + Sms.DATE + " > ?"
            + " OR (" + Sms.DATE + " = ? AND " + Sms._ID + " != ?))";
    
    /**
     * Appends the thread id as the sixth, last argument.
     */
    final String SYNC_THREAD_WHERE = SYNC_WHERE + " AND " + Sms.THREAD_ID + " = ?";
    
    /**
     * STATUS_WHERE and CHANGED_WHERE end inside an open IN list, so a caller must append the ids
     * and the closing parenthesis.
     */
    final String STATUS_WHERE = BASE_WHERE + " AND " + Sms._ID + " IN (";
    
    final String CHANGED_WHERE = BASE_WHERE + " AND " + Sms._ID + " IN (";
}
