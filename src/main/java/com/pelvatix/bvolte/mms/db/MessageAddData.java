/*
 * Bundles the arguments of one message insert. The constructor copies the values, moves any "_id"
 * found in them into rowId, normalizes each address in place through MessageDb.normalize, and
 * turns addToNative off unless the database's handset flag is set.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;

import com.pelvatix.bvolte.mms.pdu.PduBody;

import java.util.Collection;
import java.util.Iterator;

class MessageAddData {
  final MessageDb messageDb;

  final MessageType type;

  final ContentValues values;

  final boolean addToNative;

  final Collection addrs;

  final MessageStatus status;

  final PduBody pduBody;

  final boolean notify;

  final MessageStoreListener listener;

  final Object token;

  /**
   * Stays 0 unless the caller's values carried an "_id"; only the constructor sets it.
   */
  long rowId;

  MessageAddData(MessageDb messageDb, MessageType type, ContentValues values,
      boolean addToNative, Collection addrs, MessageStatus status,
      PduBody pduBody, boolean notify, MessageStoreListener listener,
      Object token) {
    this.messageDb = messageDb;
    this.type = type;
    // Working on a copy means removing "_id" below leaves the caller's ContentValues unchanged.
    this.values = (values == null)? null : new ContentValues(values);
    // Example: with handset false this is false even when the caller passes true.
    this.addToNative = messageDb.handset && addToNative;
    // setAddr changes the caller's address objects themselves, so the stored collection is the
    // caller's own collection, already normalized.
    normalize(addrs);
    this.addrs = addrs;
    this.status = status;
    this.pduBody = pduBody;
    this.notify = notify;
    this.listener = listener;
    this.token = token;

    // An explicit row id is taken out of the copied values.
    if (values != null) {
      final Long rowId = values.getAsLong("_id");

      if (rowId != null) {
        this.rowId = rowId;
        this.values.remove("_id");
      }
    }
  }

  private void
  normalize(Collection addrs) {
    // Normalize any addresses.
    if (addrs != null) {
      for (Iterator i = addrs.iterator(); i.hasNext(); ) {
        final MessageAddress addr = (MessageAddress) i.next();
        addr.setAddr(MessageDb.normalize(addr.getAddr()));
      }
    }
  }

  @Override
  public String
  toString() {
    return super.toString() + ": rowId = " + rowId + ", type = " + type + ", values = " +
        values + ", addrs = " + addrs + ", status = " + status + ", pduBody = " + pduBody +
        ", notify = " + notify + ", listener = " + listener + ", token = " + token;
  }
}
