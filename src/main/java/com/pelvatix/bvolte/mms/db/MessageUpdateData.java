/*
 * Carries one update request to the message store. Each constructor fills only the fields its kind
 * of update needs (a status code, a status change, new content, prepared values, or mark-read) and
 * leaves the rest at Java defaults. Every constructor ANDs syncToNative with messageDb.handset, so
 * native syncing is off whenever handset is false. nativeId, uri, values and where are not set by
 * any constructor here and stay null or 0 until other code assigns them.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import com.pelvatix.bvolte.mms.pdu.PduBody;

import java.util.Collection;

class MessageUpdateData {
  final MessageDb messageDb;

  long rowId;

  final MessageType type;

  long nativeId;

  Uri uri;

  ContentValues values;

  Collection addrs;

  String recip;

  boolean force;

  MessageStatus status;

  MessageStatus toStatus;

  private int statusCode;

  private int error;

  long time;

  boolean markRead;

  private Uri partUri;

  private String contentId;

  String mid;

  final boolean syncToNative;

  final boolean notify;

  ContentValues msgValues;

  ContentValues textValues;

  long size;

  String from;

  String subject;

  String body;

  String where;

  PduBody pduBody;

  final MessageStoreListener listener;

  final Object token;

  /**
   * Status-code form: the only constructor that takes recip, force, statusCode, error and mid, and
   * the only one where notify comes from the caller instead of being fixed to true.
   */
  private MessageUpdateData(MessageDb messageDb, long rowId, MessageType type, String recip,
      MessageStatus status, boolean force, int statusCode,
      int error, String mid, boolean syncToNative, boolean notify,
      MessageStoreListener listener, Object token) {
    this.messageDb = messageDb;
    this.type = type;
    this.rowId = rowId;
    this.recip = recip;
    this.status = status;
    this.force = force;
    this.statusCode = statusCode;
    this.error = error;
    this.mid = mid;
    this.syncToNative = messageDb.handset && syncToNative;
    this.notify = notify;
    this.listener = listener;
    this.token = token;
  }

  // Constructor for status updates.
  MessageUpdateData(MessageDb messageDb, MessageType type, MessageStatus status,
      MessageStatus toStatus, boolean syncToNative, MessageStoreListener listener, Object token) {
    // rowId stays 0 in this form, and no addresses, values or content are set.
    this.messageDb = messageDb;
    this.type = type;
    this.status = status;
    this.toStatus = toStatus;
    this.syncToNative = messageDb.handset && syncToNative;
    this.notify = true;
    this.listener = listener;
    this.token = token;
  }

  // Constructor for message content updates.
  private MessageUpdateData(MessageDb messageDb, long rowId, MessageType type, long time,
      String subject, String body, long size, String recipient, Collection addrs,
      PduBody pduBody, boolean syncToNative, MessageStoreListener listener, Object token) {
    this.messageDb = messageDb;
    this.rowId = rowId;
    this.type = type;
    this.time = time;
    this.subject = subject;
    this.body = body;
    this.size = size;
    this.syncToNative = messageDb.handset && syncToNative;
    this.notify = true;
    // The recipient argument is stored in from, not in recip.
    this.from = recipient;
    this.addrs = addrs;
    this.pduBody = pduBody;
    this.listener = listener;
    this.token = token;
  }

  // Constructor for updates with prepared message and text values.
  private MessageUpdateData(MessageDb messageDb, long rowId, MessageType type, ContentValues msgValues,
      ContentValues textValues, boolean syncToNative, MessageStoreListener listener,
      Object token) {
    this.messageDb = messageDb;
    this.rowId = rowId;
    this.type = type;
    this.msgValues = msgValues;
    this.textValues = textValues;
    this.syncToNative = messageDb.handset && syncToNative;
    this.notify = true;
    this.listener = listener;
    this.token = token;
  }

  // Constructor for marking read.
  MessageUpdateData(MessageDb messageDb, long rowId, MessageType type,
      MessageStoreListener listener, Object token) {
    this.messageDb = messageDb;
    this.type = type;
    this.rowId = rowId;
    this.markRead = true;
    // This form has no syncToNative argument, so it syncs exactly when handset is true.
    this.syncToNative = messageDb.handset;
    this.notify = true;
    this.listener = listener;
    this.token = token;
  }

  @Override
  public String
  toString() {
    // msgValues, textValues, size, from, body and where are left out of this string.
    return super.toString() + ": rowId = " + rowId + ", type = " + type + ", nativeId = " +
        nativeId + ", uri = " + uri + ", values = " + values + ", addrs = " + addrs +
        ", recip = " + recip + ", force = " + force + ", status = " + status +
        ", toStatus = " + toStatus + ", statusCode = " + statusCode + ", error = " +
        error + ", time = " + time + ", markRead = " + markRead + ", partUri = " +
        partUri + ", contentId = " + contentId + ", mid = " + mid + ", syncToNative = " +
        syncToNative + ", notify = " + notify + ", subject = " + subject + ", pduBody = " +
        pduBody + ", listener = " + listener + ", token = " + token;
  }
}
