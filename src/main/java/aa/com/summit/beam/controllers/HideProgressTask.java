/*
 * Dismisses the owner's progress dialog when run, which showProgress schedules 2000 ms after
 * showing it. Only if the dialog is still showing does it also ask the hosting
 * ProfileSettingsFragment, when still referenced, to refresh its settings switches.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.utils.DelayedTask;

/**
 * Hide UI Progress dialog task.
 *
 * @see aa.com.summit.beam.controllers.ProfileSettingsController
 *
 */
class HideProgressTask extends DelayedTask {

    final ProfileSettingsController owner;

    HideProgressTask(ProfileSettingsController profilesettingscontroller) {
        super();
        this.owner = profilesettingscontroller;
    }

    /**
     * Runs the dismiss dialog task
     */
    @Override
    public void doRun() {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
            // Update switches
            if(owner.listenerRef.get()!=null) {
                ((ProfileSettingsFragment) owner.listenerRef.get()).updateSettingsSwitches();
            }
        }
    }
}
