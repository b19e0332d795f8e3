/*
 * Reads the native_id stored for one local message _id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgNativeIdQuery {
  String SQL = "SELECT native_id FROM message WHERE _id = ?";

  int NATIVE_ID = 0;
}
