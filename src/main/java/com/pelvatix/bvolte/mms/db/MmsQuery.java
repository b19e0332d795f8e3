/*
 * Projection and selection strings for the platform MMS provider. ID through MID are cursor
 * indexes matching the first six entries of COLS. Every filter except ID_WHERE, MSG_TYPE_WHERE and
 * STATUS_WHERE builds on BASE_WHERE, which drops thread 0 rows and box 3. Strings ending in "IN ("
 * are open, so the caller must append the id list and the closing parenthesis.
 */
package com.pelvatix.bvolte.mms.db;

import android.provider.BaseColumns;
import android.provider.Telephony.Mms;

interface MmsQuery {
  String[] COLS = {
    BaseColumns._ID,
    Mms.DATE,
    Mms.THREAD_ID,
    Mms.MESSAGE_TYPE,
    Mms.RESPONSE_STATUS,
    Mms.MESSAGE_ID,
    Mms.SUBJECT,
    Mms.SUBJECT_CHARSET,
    Mms.MESSAGE_BOX,
    Mms.DELIVERY_REPORT,
    Mms.READ_REPORT,
    Mms.LOCKED,
    Mms.READ,
    Mms.SEEN,
    Mms.STATUS,
    Mms.READ_STATUS,
    Mms.TRANSACTION_ID,
    Mms.CONTENT_LOCATION,
    Mms.MESSAGE_SIZE,
    Mms.MMS_VERSION,
    Mms.CONTENT_TYPE,
    Mms.PRIORITY,
    Mms.EXPIRY,
    Mms.MESSAGE_CLASS,
  };

  int ID = 0;
  int DATE = 1;
  int THREAD_ID = 2;
  int MSG_TYPE = 3;
  int RESP_STATUS = 4;
  int MID = 5;

  String BASE_WHERE = Mms.THREAD_ID + " != 0 AND " + Mms.MESSAGE_BOX + " != 3";

  String ID_WHERE = BaseColumns._ID + " = ?";

  String MID_WHERE = BASE_WHERE +  " AND " + Mms.MESSAGE_BOX + " = 1 AND " +
      Mms.MESSAGE_ID + " = ? AND " + BaseColumns._ID + " != ?";

  String MSG_TYPE_WHERE = "(" + Mms.MESSAGE_TYPE + " = 132 OR " +
      Mms.MESSAGE_TYPE + " = 128 OR " + Mms.MESSAGE_TYPE + " = 130)";

  String MID_BASE_WHERE = BASE_WHERE + " AND (" + Mms.MESSAGE_BOX + " = 2 OR " +
      Mms.MESSAGE_BOX + " = 4) AND " + MSG_TYPE_WHERE + " AND " + Mms.MESSAGE_ID + " IN (";

  /**
   * Matches an _id above the first argument, a date above the second, or a date equal to the third
   * with an _id other than the fourth. Example: with 50, 1000, 1000, 7 it matches id 51 at any
   * date, or date 1000 with id 8.
   */
  String RECENT_WHERE = BASE_WHERE + " AND (" + BaseColumns._ID + " > ? OR " +
      Mms.DATE + " > ? OR (" + Mms.DATE + " = ? AND " + BaseColumns._ID + " != ?))";

  /**
   * Adds to the RECENT_WHERE test the rows of the three listed message types with _id below the
   * first argument, so it takes five arguments and SYNC_THREAD_WHERE takes six.
   */
  String SYNC_WHERE = BASE_WHERE +  " AND ((" + MSG_TYPE_WHERE + " AND " +
      BaseColumns._ID + " < ?) OR " + BaseColumns._ID + " > ? OR " + Mms.DATE + " > ? OR (" +
      Mms.DATE + " = ? AND " + BaseColumns._ID + " != ?))";

  String SYNC_THREAD_WHERE =  SYNC_WHERE + " AND " + Mms.THREAD_ID + " = ?";

  String CHANGED_WHERE = BASE_WHERE +  " AND " + BaseColumns._ID + " IN (";

  String STATUS_WHERE = Mms.MESSAGE_BOX + " = 2 AND " + BaseColumns._ID + " IN (";
}
