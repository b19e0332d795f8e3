/*
 * Cancel button of the settings restart prompt. It does nothing, so the settings are left as they
 * are and no restart is requested.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class RestartCancelListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    RestartCancelListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
