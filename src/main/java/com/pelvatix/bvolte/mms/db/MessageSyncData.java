/*
 * Immutable pair of a local row id and message type naming one message to sync; toString appends
 * both to the default object string.
 */
package com.pelvatix.bvolte.mms.db;

class MessageSyncData {
  final long rowId;

  final MessageType type;

  MessageSyncData(long rowId, MessageType type) {
    this.rowId = rowId;
    this.type = type;
  }

  @Override
  public String
  toString() {
    return super.toString() + ": rowId = " + rowId + ", type = " + type;
  }
}
