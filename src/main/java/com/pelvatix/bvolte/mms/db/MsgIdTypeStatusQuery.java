/*
 * Open SELECT of message _id; the caller appends the WHERE condition.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgIdTypeStatusQuery {
  String SQL = "SELECT _id FROM message WHERE ";

  int ROW_ID = 0;
}
