/*
 * Accept button of the RCS restart prompt: it saves the RCS checkbox state to the service as
 * "true" or "false", then schedules a sign-out.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class RestartPositiveListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    RestartPositiveListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        final boolean checked = activity.rcsCheckBox.isChecked();
        try {
            activity.serviceApi.setSetting("RCS_SERVICE_ENABLED", checked ? "true" : "false");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The sign-out is queued 100 ms ahead on the handler, and the setting is written a
            // second time before that delay ends. A failure in either block is only logged.
            activity.handler.postDelayed(new RcsToggleRefreshTask(this), 100L);
            activity.serviceApi.setSetting("RCS_SERVICE_ENABLED", checked ? "true" : "false");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
