/*
 * Holds the link row insert; bind positions 1 to 5 follow the columns and updated always starts at
 * 1.
 */
package com.pelvatix.bvolte.mms.db;

interface LinkInsert
{
    public static final int CONTENT = 4;
    public static final int CONTENT_TYPE = 3;
    public static final int LINK = 5;
    public static final int MSG_ID = 1;
    public static final int PART_ID = 2;
    public static final String SQL = "INSERT INTO link(msg_id,part_id,content_type,content,link,updated) VALUES(?, ?, ?, ?, ?, 1)";

}
