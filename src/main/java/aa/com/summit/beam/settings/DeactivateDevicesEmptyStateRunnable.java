/*
 * Posted to the UI thread by onPridFailure, it swaps the device list for the empty view and closes
 * the loading dialog.
 */
package aa.com.summit.beam.settings;

import android.view.View;

import com.meldevo.utils.DelayedTask;

/**
 * Shows the empty view in place of the device list.
 */
class DeactivateDevicesEmptyStateRunnable extends DelayedTask
{
    final DeactivateDevicesSettingsController controller;

    DeactivateDevicesEmptyStateRunnable(DeactivateDevicesSettingsController deactivateDevicesSettingsController)
    {
        super();
        controller = deactivateDevicesSettingsController;
    }

    public void doRun()
    {
        controller.emptyView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space.
        controller.deviceList.setVisibility(View.INVISIBLE);
        controller.hideLoading();
    }
}
