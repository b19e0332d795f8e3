/*
 * Ids of unread messages, either in one thread or across all threads.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgReadQuery {
  String THREAD_QUERY = "SELECT _id FROM message WHERE read = 0 AND thread_id = ?";

  String ALL_THREADS_QUERY = "SELECT _id FROM message WHERE read = 0";

  int ROW_ID = 0;
}
