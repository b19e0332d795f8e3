/*
 * Keeps MessageDb.requestReports in step with the delivery-reports preference by rereading it
 * whenever that key changes.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.SharedPreferences;

/*package*/ class MessageDbDeliveryReportsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /*package*/ final MessageDb messageDb;

    /*package*/ MessageDbDeliveryReportsListener(final MessageDb msgDb) {
        messageDb = msgDb;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("pref_key_delivery_reports".equals(key)) {
            // The value is read from messageDb.prefs, not the prefs argument, and defaults to true
            // when the key is absent.
            messageDb.requestReports =
                messageDb.prefs.getBoolean(key, true);
        }
    }
}
