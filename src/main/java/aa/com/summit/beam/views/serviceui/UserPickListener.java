/*
 * Click handler for the credential picker. The chosen position selects a user from the activity's
 * selected group, and that user's credentials are then applied to the settings.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

import aa.com.summit.beam.views.serviceui.credentials.Credentials;

class UserPickListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    UserPickListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Callback to apply the selected credentials into the settings
        if (activity.selectedGroup != null) {
            // which is used directly as a list index, so the picker's items must follow the order
            // of getUsers().
            Credentials c = activity.selectedGroup.getUsers().get(which);
            activity.applyCredentials(c);
        }
    }
}
