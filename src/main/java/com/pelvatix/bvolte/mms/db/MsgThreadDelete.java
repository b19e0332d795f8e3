/*
 * Deletes every message in one thread; THREAD_ID is the bind index.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgThreadDelete {
  String SQL = "DELETE FROM message WHERE thread_id = ?";

  int THREAD_ID = 1;
}
