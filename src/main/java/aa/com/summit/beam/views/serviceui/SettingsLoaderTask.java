/*
 * Loads the account credential groups for the settings screen and, once they are loaded, turns on
 * long-click handling for the list.
 */
package aa.com.summit.beam.views.serviceui;

import aa.com.summit.beam.views.serviceui.credentials.AccountLoader;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class SettingsLoaderTask extends DelayedTask {
    final ServiceSettingsActivity activity;

    SettingsLoaderTask(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // Load credentials in a thread
        Log.log("ServiceSettingsActivity Loading users credentials...");
        activity.groupList = AccountLoader.load(activity);
        // A null result is only logged, and in that case the long-click listener is not installed.
        if (activity.groupList == null) {
            Log.log("ServiceSettingsActivity User credentials not found (file assets//" + AccountLoader.accountsPath
                    + " not found).");
        } else {
            Log.log("ServiceSettingsActivity Done loading users credentials.");
            
            // The listener is set after groupList is assigned, so long clicks are handled only
            // when groupList holds data.
            activity.getListView().setOnItemLongClickListener(activity);
        }
    }
}
