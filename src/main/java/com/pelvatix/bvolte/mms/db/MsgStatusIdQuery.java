/*
 * Distinct thread ids that hold messages of a given status and type.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgStatusIdQuery {
  String SQL = "SELECT DISTINCT thread_id FROM message WHERE status = ? AND type = ?";

  int THREAD_ID = 0;
}
