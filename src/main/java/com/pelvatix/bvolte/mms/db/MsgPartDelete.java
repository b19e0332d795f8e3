/*
 * Open DELETE of a message's parts not in a list; the caller appends the part ids and closing
 * parenthesis.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgPartDelete {
  String SQL = "DELETE FROM message WHERE base_msg_id = ? AND part_id NOT IN (";

  int BASE_MSG_ID = 1;
}
