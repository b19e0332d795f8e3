/*
 * Local SQL giving, per message type, the smallest nonzero native_id in one thread.
 */
package com.pelvatix.bvolte.mms.db;

interface MinMsgIdQuery {
  String SQL = "SELECT type,MIN(native_id) FROM message WHERE thread_id" +
      " = ? AND native_id != 0 GROUP BY type";

  int TYPE = 0;
  int NATIVE_ID = 1;
}
