/*
 * SQL reading one message row and its text row's subject, by local _id or by mid plus outbound
 * flag; the int constants are cursor indexes in SELECT order.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgDataQuery {
  /**
   * The inner join means a message with no matching text row is not returned.
   */
  String BASE_SQL = "SELECT message._id,message.type,message.native_id," +
      "message.thread_id,message.time,message.status,message.from_addr," +
      "message.to_addr,message.locked,message.seen,message.read,message.size," +
      "message.mid,message.xid,message.media,message.content_loc,message.headers," +
      "text.subject FROM message INNER JOIN text ON message._id = text.rowid WHERE ";

  String ID_SQL = BASE_SQL + "message._id = ?";
  String MID_SQL = BASE_SQL + "message.mid = ? AND message.outbound = ?";

  int ROW_ID = 0;
  int TYPE = 1;
  int NATIVE_ID = 2;
  int THREAD_ID = 3;
  int TIME = 4;
  int STATUS = 5;
  int FROM = 6;
  int TO = 7;
  int LOCKED = 8;
  int SEEN = 9;
  int READ = 10;
  int SIZE = 11;
  int MID = 12;
  int XID = 13;
  int MEDIA = 14;
  int CONTENT_LOC = 15;
  int HEADERS = 16;
  int SUBJECT = 17;
}
