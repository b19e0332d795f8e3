/*
 * Closes the loading dialog and leaves the deactivate-devices view when the user cancels the
 * dialog, which showLoading attaches only to a newly built dialog.
 */
package aa.com.summit.beam.settings;

import android.content.DialogInterface;

class DeactivateDevicesCancelListener implements DialogInterface.OnCancelListener
{
    final DeactivateDevicesSettingsController controller;

    DeactivateDevicesCancelListener(DeactivateDevicesSettingsController deactivateDevicesSettingsController)
    {
        super();
        controller = deactivateDevicesSettingsController;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        controller.hideLoading();
        controller.goBack();
    }
}
