/*
 * Reads the thread_id and status of one message by its local _id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgThreadIdQuery {
  String SQL = "SELECT thread_id,status FROM message WHERE _id = ?";

  int THREAD_ID = 0;
  int STATUS = 1;
}
