/*
 * Removes one linked device in two steps. In the background it syncs the linked device list
 * through the controller's ProvisionManager and deletes the entry whose deviceId matches; back on
 * the UI thread, result code 9001 moves on to removePrid with the prid this task was given, and
 * any other code ends the chain.
 */
package aa.com.summit.beam.settings;

import android.os.AsyncTask;

import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.List;

class RemoveLinkedDeviceTask extends AsyncTask
{
    final DeactivateDevicesSettingsController controller;
    final String deviceId;
    final String prid;

    RemoveLinkedDeviceTask(DeactivateDevicesSettingsController deactivateDevicesSettingsController,
                           String deviceId, String prid)
    {
        super();
        controller = deactivateDevicesSettingsController;
        this.deviceId = deviceId;
        this.prid = prid;
    }

    /**
     * The result starts at 9001 and keeps it when the synced list is empty or no entry matches, so
     * those cases also reach removePrid. The loop does not stop at a match: each matching entry is
     * deleted and the last call's code is kept.
     */
    protected Integer removeFromVma(Void avoid[])
    {
        Integer result;
        Log.log(new Object[] { "DeactivateDevicesSettingsController", " : runDeactivateProcedures: running 1st task: removing vma device from SPC" }
        );
        List list = controller.provisionManager.syncLinkedDevices();
        Log.log(new Object[] { "DeactivateDevicesSettingsController", " : runDeactivateProcedures: running 1st task: deviceList.size=", Integer.valueOf(list.size()) }
        );

        if (list.isEmpty()) {
            result = Integer.valueOf(9001);
        } else {
            Iterator iterator = list.iterator();

            result = Integer.valueOf(9001);
            while (iterator.hasNext())
            {
                com.pelvatix.messaging.vzmsgs.provider.Vma.LinkedVMADevices linkedvmadevices = (com.pelvatix.messaging.vzmsgs.provider.Vma.LinkedVMADevices)iterator.next();
                if (deviceId.equals(linkedvmadevices.deviceId))
                {
                    Log.log(new Object[] { "DeactivateDevicesSettingsController", " : runDeactivateProcedures: running 1st task: delete prid=", prid, " deviceName=", linkedvmadevices.deviceName }
                    );
                    // Deletes with the synced entry's own id and prid; the prid field is only
                    // logged here.
                    result = Integer.valueOf(controller.provisionManager.deleteLinkedDevice(linkedvmadevices.deviceId, linkedvmadevices.prid));
                }
            }
        }

        return result;
    }

    protected void onRemoveLinkedResult(Integer integer)
    {
        Log.log(new Object[] { "DeactivateDevicesSettingsController", " : runDeactivateProcedures: result code=", integer }
        );
        // Example: deleteLinkedDevice returning 9001 sends the prid removal; any other value sends
        // nothing.
        if (integer.intValue() == 9001)
        {
            Log.log(new Object[] { "DeactivateDevicesSettingsController", " : runDeactivateProcedures: running 2nd task: removing device from SPC" }
            );
            controller.removePrid(controller.activity, prid);
        }
    }

    protected Object doInBackground(Object aobj[])
    {
        return removeFromVma((Void[])aobj);
    }

    protected void onPostExecute(Object result)
    {
        onRemoveLinkedResult((Integer)result);
    }
}
