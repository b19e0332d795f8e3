/*
 * Confirm button of the settings restart prompt, which hands the restart to
 * ServiceSettingsActivity.restartServices.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class RestartConfirmListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    RestartConfirmListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming restarts the services with the new settings.
        activity.restartServices();
    }
}
