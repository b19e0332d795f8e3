/*
 * Holds the statement that sets a message's base_msg_id; BASE_MSG_ID and ROW_ID are its 1-based
 * bind positions.
 */
package com.pelvatix.bvolte.mms.db;

interface BaseMsgIdUpdate
{
    public static final int BASE_MSG_ID = 1;
    public static final int ROW_ID = 2;
    public static final String SQL = "UPDATE message SET base_msg_id = ? WHERE _id = ?";

}
