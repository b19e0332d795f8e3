/*
 * Moves every message of one type from one status to another; the constants are 1-based bind
 * indexes.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgStatusUpdate {
  String SQL = "UPDATE message SET status = ? WHERE status = ? AND type = ?";

  int TO_STATUS = 1;
  int FROM_STATUS = 2;
  int TYPE = 3;
}
