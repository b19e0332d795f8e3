/*
 * Posted by handlePridResponse's caller path through runOnUiThread when this device's own prid is
 * among the removed ones: it empties the controller's shared list and closes the loading dialog.
 */
package aa.com.summit.beam.settings;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Clears the shown device list.
 */
class DeactivateDevicesClearRunnable extends DelayedTask
{
    final DeactivateDevicesSettingsController controller;
    final String ownPrid;

    DeactivateDevicesClearRunnable(DeactivateDevicesSettingsController deactivateDevicesSettingsController, String s)
    {
        super();
        controller = deactivateDevicesSettingsController;
        ownPrid = s;
    }

    public void doRun()
    {
        Log.log(new Object[] {
                "DeactivateDevicesSettingsController", " : onRemovedPridResponse: ownprid=", ownPrid
        });
        controller.deviceDetailList.clear();
        // deviceAdapter wraps deviceDetailList itself, so this refresh is what makes the emptied
        // list show.
        controller.deviceAdapter.notifyDataSetChanged();
        controller.hideLoading();
    }
}
