/*
 * Holds link deletes for one message or for every message sharing a base_msg_id; both bind their
 * single id at position MSG_ID.
 */
package com.pelvatix.bvolte.mms.db;

interface LinkDelete
{
    public static final int MSG_ID = 1;
    public static final String MSG_SQL = "DELETE FROM link WHERE msg_id = ?";
    public static final String SQL = "DELETE FROM link WHERE msg_id IN (SELECT _id FROM message WHERE base_msg_id = ?)";

}
