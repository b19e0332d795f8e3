/*
 * Holds the thread table's column names as shared string constants, so the schema definition and
 * any query use one spelling for each name.
 */
package com.pelvatix.bvolte.mms.db;

public interface MessageSchema$Thread$Column {
    String ROW_ID = "_id";
    String TYPE = "type";
    String NATIVE_ID = "native_id";
    String USER_ID = "user_id";
    String UNIQUE_ID = "unique_id";
    String RECIPIENTS = "recipients";
    String TIME = "time";
    String LAST_MSG_ID = "last_msg_id";
    String COUNT = "count";
    String UNREAD = "unread";
    String FAILED = "failed";
    String DRAFT = "draft";
    String MUTED = "muted";
    String SNIPPET = "snippet";

    /**
     * These six columns carry noConstraints or defaultZero in the thread schema, while every
     * column above them is autoIncrement or notNull.
     */
    String GROUP_NAME = "group_name";
    String GROUP_CREATOR = "group_creator";
    String GROUP_CREATED = "group_created";
    String AVATAR = "avatar";
    String BACKGROUND = "background";
    String IS_NOTIFICATION = "is_notification";
}
