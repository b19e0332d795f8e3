/*
 * Insert statement for one message row with 30 columns and 30 placeholders. Each int constant is
 * the 1-based bind index of its column in column order, so TYPE is 1 and HEADERS is 30. A new
 * column needs a placeholder and a constant at the matching position.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgInsert {
  /**
   * _id is not in the column list, so the statement gives it no value.
   */
  String SQL = "INSERT INTO message(type,native_id,base_msg_id,part_id,user_id," +
      "updated,time,status,outbound,thread_id,from_addr,to_addr,locked,seen,read,size," +
      "mid,xid,media,body_type,content_type,content,content_disp,duration,width," +
      "height,protocol,content_loc,read_report,headers) VALUES(?, ?, ?, ?, ?, ?, ?, ?, " +
      "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  int TYPE = 1;
  int NATIVE_ID = 2;
  int BASE_MSG_ID = 3;
  int PART_ID = 4;
  int USER_ID = 5;
  int UPDATED = 6;
  int TIME = 7;
  int STATUS = 8;
  int OUTBOUND = 9;
  int THREAD_ID = 10;
  int FROM = 11;
  int TO = 12;
  int LOCKED = 13;
  int SEEN = 14;
  int READ = 15;
  int SIZE = 16;
  int MID = 17;
  int XID = 18;
  int MEDIA = 19;
  int BODY_TYPE = 20;
  int CONTENT_TYPE = 21;
  int CONTENT = 22;
  int CONTENT_DISP = 23;
  int DURATION = 24;
  int WIDTH = 25;
  int HEIGHT = 26;
  int PROTOCOL = 27;
  int CONTENT_LOC = 28;
  int READ_REPORT = 29;
  int HEADERS = 30;
}
