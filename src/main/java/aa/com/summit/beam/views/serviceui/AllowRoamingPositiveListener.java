package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

class AllowRoamingPositiveListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    AllowRoamingPositiveListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // Allows roaming with both flags true. If the call fails, an error dialog replaces silent
            // failure.
            activity.serviceApi.setRoamingAllowed(true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            UIController.showDialog(activity, "Error", "Failed to connect to service", true);
        }
    }
}
