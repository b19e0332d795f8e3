/*
 * Posted by PhotoClearTask to the activity's UI thread after a save; calls finishSetup on the
 * listener fragment.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ProfileSetupFragment;

class RefreshDialogRunnable implements Runnable {
    final PhotoClearTask task;
    RefreshDialogRunnable(PhotoClearTask c) {
        task = c;
    }
    @Override
    public void run() {
        ((ProfileSetupFragment) task.controller.listener.get()).finishSetup();
    }
}
