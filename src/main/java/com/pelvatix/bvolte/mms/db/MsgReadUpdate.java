/*
 * WHERE clauses picking unseen or unread rows; THREAD_READ_WHERE needs the thread id bound twice,
 * once for each branch.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgReadUpdate {
  String THREAD_READ_WHERE = "(seen = 0 AND thread_id = ?) OR (read = 0 AND thread_id = ?)";

  String THREAD_SEEN_WHERE = "seen = 0 AND thread_id = ?";

  String ALL_THREADS_READ_WHERE = "(seen = 0 OR read = 0)";

  String ALL_THREADS_SEEN_WHERE = "seen = 0";
}
