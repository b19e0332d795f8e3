/*
 * Reads the type of one message by its local _id.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgTypeQuery {
  String SQL = "SELECT type FROM message WHERE _id = ?";
}
