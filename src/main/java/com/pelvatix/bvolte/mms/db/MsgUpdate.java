/*
 * Rewrites 26 columns of one message row matched by _id. The constants are 1-based bind indexes in
 * SET order, and ROW_ID 27 binds the WHERE. type, native_id, base_msg_id and user_id are not in
 * the SET list, so this statement leaves them unchanged.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgUpdate {
  String SQL = "UPDATE message SET part_id = ?, updated = ?, time = ?, status = ?, " +
      "outbound = ?, thread_id = ?, from_addr = ?, to_addr = ?, locked = ?, seen = ?, " +
      "read = ?, size = ?, mid = ?, xid = ?, media = ?, body_type = ?, content_type = ?, " +
      "content = ?, content_disp = ?, duration = ?, width = ?, height = ?, protocol = ?, " +
      "content_loc = ?, read_report = ?, headers = ? WHERE _id = ?";

  int PART_ID = 1;
  int UPDATED = 2;
  int TIME = 3;
  int STATUS = 4;
  int OUTBOUND = 5;
  int THREAD_ID = 6;
  int FROM = 7;
  int TO = 8;
  int LOCKED = 9;
  int SEEN = 10;
  int READ = 11;
  int SIZE = 12;
  int MID = 13;
  int XID = 14;
  int MEDIA = 15;
  int BODY_TYPE = 16;
  int CONTENT_TYPE = 17;
  int CONTENT = 18;
  int CONTENT_DISP = 19;
  int DURATION = 20;
  int WIDTH = 21;
  int HEIGHT = 22;
  int PROTOCOL = 23;
  int CONTENT_LOC = 24;
  int READ_REPORT = 25;
  int HEADERS = 26;
  int ROW_ID = 27;
}
