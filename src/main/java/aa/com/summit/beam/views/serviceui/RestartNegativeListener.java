/*
 * Decline button of the RCS restart prompt: it saves the RCS checkbox state to the service as
 * "true" or "false" without signing out, then closes the screen.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class RestartNegativeListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    RestartNegativeListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final boolean checked = activity.rcsCheckBox.isChecked();
        try {
            activity.serviceApi.setSetting("RCS_SERVICE_ENABLED", checked ? "true" : "false");
        } catch (Exception ex) {
            // A failed write is only logged, and the screen still closes.
            ex.printStackTrace();
        }
        activity.finish();
    }

}
