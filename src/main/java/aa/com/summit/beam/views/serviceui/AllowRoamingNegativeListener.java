/*
 * Handles the decline button of the allow-roaming dialog: it closes the dialog and unchecks the
 * roaming box so the box matches the refusal.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class AllowRoamingNegativeListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    AllowRoamingNegativeListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.roamingCheckBox.setChecked(false);
    }
}
