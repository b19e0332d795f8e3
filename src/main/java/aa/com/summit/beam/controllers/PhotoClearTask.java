/*
 * Background half of a profile save. scheduleProfileSave queues one shared instance with zero
 * delay. doRun reads the controller's profile, photo, context and listener directly from its
 * fields. After a run the controller's photo is null, so the next run passes null to
 * savePhotoToFile unless a new photo has been set first.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.observers.ProfileDatabaseHelper;
import com.meldevo.beam.views.ProfileSetupFragment;

import com.meldevo.utils.DelayedTask;

class PhotoClearTask extends DelayedTask {

    final ProfileSetupController controller;
    PhotoClearTask(ProfileSetupController main) {
        controller = main;
    }

    // Stores the profile and its photo, then lets the fragment finish on the UI thread.
    @Override
    public void doRun() {
        ProfileDatabaseHelper profileController = ProfileDatabaseHelper.getInstance(controller.context);

        // The profile is converted to content values and inserted before the picture file is
        // written.
        profileController.insertProfile(profileController.toContentValues(controller.profile));
        controller.savePhotoToFile(controller.photo);
        if(controller.photo!=null) {
            controller.photo = null;
        }
        // Both the weak reference and its target are checked, because reset can null the reference
        // and the fragment may already be collected.
        if(controller.listener!=null && controller.listener.get() != null) {
            ((ProfileSetupFragment)controller.listener.get()).getActivity().runOnUiThread(new RefreshDialogRunnable(PhotoClearTask.this));
        }
    }
}
