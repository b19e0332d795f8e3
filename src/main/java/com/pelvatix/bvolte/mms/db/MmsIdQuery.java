/*
 * Projection of only the MMS _id column, read at cursor index MSG_ID.
 */
package com.pelvatix.bvolte.mms.db;

import android.provider.Telephony.Mms;

interface MmsIdQuery {
  String[] COLS = { Mms._ID };

  int MSG_ID = 0;
}
