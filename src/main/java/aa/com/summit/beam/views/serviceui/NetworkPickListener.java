/*
 * Applies a network configuration picked by index. The index is sent to the monitoring service
 * when one is connected, then stored as the activity's networkIndex, and the settings are marked
 * changed and needing a restart.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

class NetworkPickListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    NetworkPickListener(final ServiceSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            if (activity.monitoring != null) {
                // A RemoteException here skips the local updates, so networkIndex keeps its old
                // value.
                activity.monitoring.setNetworkConfig(which);
            }
            activity.networkIndex = which;
            activity.valueChanged = true;
            activity.adapter.notifyDataSetChanged();
            activity.needsRestart = true;
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
}
