/*
 * Describes one delete request, and the constructor used picks its form: a list of row ids, a
 * thread id with type and status, or an xid prefix with status. Fields a form does not set keep
 * Java defaults, null or 0.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Arrays;

class MessageDeleteData {
  Long[] rowIds;

  long threadId;

  MessageType type;

  MessageStatus status;

  String xidPrefix;

  /**
   * The caller chooses it in the row-id and thread forms; the xid form always sets it true.
   */
  final boolean deleteLocked;

  final MessageStoreListener listener;

  final Object token;

  /**
   * Row-id form: threadId stays 0, and type, status and xidPrefix stay null.
   */
  private MessageDeleteData(Long[] rowIds, boolean deleteLocked,
      MessageStoreListener listener, Object token) {
    this.rowIds = rowIds;
    this.deleteLocked = deleteLocked;
    this.listener = listener;
    this.token = token;
  }

  /**
   * Thread form: rowIds and xidPrefix stay null.
   */
  MessageDeleteData(long threadId, MessageType type, MessageStatus status,
      boolean deleteLocked, MessageStoreListener listener, Object token) {
    this.threadId = threadId;
    this.type = type;
    this.status = status;
    this.deleteLocked = deleteLocked;
    this.listener = listener;
    this.token = token;
  }

  public MessageDeleteData(String xidPrefix, MessageStatus status,
      MessageStoreListener listener, Object token) {
    this.xidPrefix = xidPrefix;
    this.status = status;

    // Allow xid deletes to delete a locked message.
    this.deleteLocked = true;
    this.listener = listener;
    this.token = token;
  }

  @Override
  public String
  toString() {
    return super.toString() + ": rowIds = " + Arrays.toString(rowIds) + ", threadId = " +
        threadId + ", type = " + type + ", status = " + status + ", xidPrefix = " +
        xidPrefix + ", deleteLocked = " + deleteLocked + ", listener = " +
        listener + ", token = " + token;
  }
}
