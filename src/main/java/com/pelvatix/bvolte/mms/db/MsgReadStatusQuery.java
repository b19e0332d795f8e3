/*
 * Reads the read flag of one message by its _id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgReadStatusQuery {
  String SQL = "SELECT read FROM message WHERE _id = ?";

  int READ = 0;
}
