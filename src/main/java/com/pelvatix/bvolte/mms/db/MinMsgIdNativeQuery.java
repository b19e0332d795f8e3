/*
 * Projection and selection strings for asking the platform SMS and MMS providers for the smallest
 * message _id. The base filters drop thread 0 rows and the listed type and box values, and the
 * thread variants add one thread_id placeholder.
 */
package com.pelvatix.bvolte.mms.db;

import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;

interface MinMsgIdNativeQuery {
  String[] COLS = { "MIN(_id)" };

  String SMS_WHERE = Sms.THREAD_ID + " != 0 AND " + Sms.TYPE +
      " != 3 AND " + Sms.TYPE + " != 0";

  String SMS_THREAD_WHERE = SMS_WHERE + " AND " + Sms.THREAD_ID + " = ?";

  String MMS_WHERE = Mms.THREAD_ID + " != 0 AND " + Mms.MESSAGE_BOX +
      " != 3 AND (" + Mms.MESSAGE_TYPE + " = 132 OR " + Mms.MESSAGE_TYPE +
      " = 128 OR " + Mms.MESSAGE_TYPE + " = 130)";

  String MMS_THREAD_WHERE = MMS_WHERE + " AND " +  Mms.THREAD_ID + " = ?";
}
