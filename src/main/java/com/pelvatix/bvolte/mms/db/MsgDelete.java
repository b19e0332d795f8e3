/*
 * SQL deleting one message by _id; ROW_ID is its 1-based bind index.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgDelete {
  String SQL = "DELETE FROM message WHERE _id = ?";

  int ROW_ID = 1;
}
