/*
 * Selects SMS and MMS rows at or after a bound time that are still in flight: SENDING, PENDING or
 * DELIVERED_TO_SOME, plus SMS rows that are SENT.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$NativePendingMsgQuery
{
    
    final String SQL = "SELECT type,native_id,status FROM message WHERE time >= ? AND (type = "
            + MessageType.SMS.ordinal() + " OR " + "type = " + MessageType.MMS.ordinal() + ") AND ((type = "
            + MessageType.SMS.ordinal() + " AND status = " + MessageStatus.SENT.ordinal() + ")" + " OR status = "
            + MessageStatus.SENDING.ordinal() + " OR status = " + MessageStatus.PENDING.ordinal() + " OR status = "
            + MessageStatus.DELIVERED_TO_SOME.ordinal() + ")";
    
    /**
     * Zero-based cursor indexes. Type and status hold enum ordinals, so reordering those enums
     * changes the matches.
     */
    final int TYPE = 0;
    final int NATIVE_ID = 1;
    final int STATUS = 2;
}
