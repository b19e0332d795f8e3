/*
 * Reads status, content, media, time, xid and native_id, either for one _id or for every row
 * sharing one base_msg_id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgStatusQuery {
  String BASE_SQL = "SELECT _id,status,content,media,time,xid,native_id FROM message WHERE ";

  String ID_SQL = BASE_SQL + "_id = ?";

  String BASE_ID_SQL = BASE_SQL + "base_msg_id = ?";

  int ROW_ID = 0;
  int STATUS = 1;
  int CONTENT = 2;
  int MEDIA = 3;
  int TIME = 4;
  int XID = 5;
  int NATIVE_ID = 6;
}
