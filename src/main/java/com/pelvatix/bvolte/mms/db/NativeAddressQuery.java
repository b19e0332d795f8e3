/*
 * Reads SMS provider _id and address for listed ids; the caller appends the id list and closing
 * parenthesis.
 */
package com.pelvatix.bvolte.mms.db;

import android.provider.Telephony.Sms;

interface NativeAddressQuery {
  String[] COLS = { Sms._ID, Sms.ADDRESS };

  int ADDRESS = 1;

  String WHERE = Sms._ID + " IN (";
}
