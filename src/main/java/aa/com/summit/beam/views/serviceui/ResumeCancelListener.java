/*
 * Cancel listener for a dialog on the endpoint management screen: cancelling closes the dialog and
 * ends the activity unless it is already finishing.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class ResumeCancelListener implements DialogInterface.OnCancelListener {
    final EndPointManagementActivity activity;

    ResumeCancelListener(EndPointManagementActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            dialog.dismiss();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception ee) {
            // Exceptions from dismissing or finishing are only logged.
            ee.printStackTrace();
        }
    }
}
