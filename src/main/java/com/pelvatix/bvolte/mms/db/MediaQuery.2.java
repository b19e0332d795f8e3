package com.pelvatix.bvolte.mms.db;

interface MediaQuery
{
    public static final int MEDIA = 1;
    public static final int ROW_ID = 0;
    /**
     * Media for all rows sharing a base message.
     */
    public static final String SQL = "SELECT _id,media FROM message WHERE base_msg_id = ?";

}
