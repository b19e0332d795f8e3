/*
 * Finds local rows in one thread with an exact time and outbound value.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgTimeQuery {
  String SQL = "SELECT _id,native_id FROM message WHERE thread_id = ? AND time = ? AND " +
      "outbound = ?";

  int ROW_ID = 0;
  int NATIVE_ID = 1;
}
