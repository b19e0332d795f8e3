/*
 * Cancel button of the debug crash prompt; it only closes the dialog, so no crash is triggered.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class CrashCancelListener implements DialogInterface.OnClickListener {
    final SettingsDebugActivity activity;

    CrashCancelListener(SettingsDebugActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
