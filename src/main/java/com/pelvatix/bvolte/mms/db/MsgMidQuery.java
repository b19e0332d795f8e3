/*
 * Finds local rows by mid or by xid for one outbound value, lowest _id first; outbound binds
 * before the id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgMidQuery {
  String BASE_SQL = "SELECT _id,native_id FROM message WHERE outbound = ? AND ";

  String MID_SQL = MsgMidQuery.BASE_SQL + "mid = ? ORDER BY _id";

  String XID_SQL = MsgMidQuery.BASE_SQL + "xid = ? ORDER BY _id";

  int ROW_ID = 0;
  int NATIVE_ID = 1;
}
