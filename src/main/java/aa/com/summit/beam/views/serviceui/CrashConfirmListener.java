/*
 * Confirm button of the debug crash prompt.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class CrashConfirmListener implements DialogInterface.OnClickListener {
    final SettingsDebugActivity activity;

    CrashConfirmListener(SettingsDebugActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The throw happens on the UI thread inside a click callback, so it crashes the app on
        // purpose and lets crash reporting be tested.
        throw new RuntimeException("Fake crash to test crash reporting");
    }
}
