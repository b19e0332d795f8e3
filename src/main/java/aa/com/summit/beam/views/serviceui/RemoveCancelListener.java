package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

/**
 * On cancel of the removal progress dialog, closes the dialog and keeps the device list open, so
 * the user can choose again. Errors are only logged.
 */
class RemoveCancelListener implements DialogInterface.OnCancelListener {
    final EndPointManagementActivity activity;

    RemoveCancelListener(EndPointManagementActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A failure to dismiss is only printed, so cancelling never throws out of the listener.
        try {
            dialog.dismiss();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
