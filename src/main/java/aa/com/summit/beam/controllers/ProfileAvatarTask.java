package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.Profile;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Load Profile and sets avatar image component
 *
 *
 */
class ProfileAvatarTask
        extends AsyncTask {

    /**
     *
     * @param profileSettingsController Parent controller for all tasks re settings
     * @param imageView Image view to display avatar
     */
    public ProfileAvatarTask(ProfileSettingsController profileSettingsController, ImageView imageView) {
        super();
        this.owner = profileSettingsController;
        imageRef = new WeakReference(imageView);

    }

    /**
     * @see AsyncTask#doInBackground(Object)
     *
     * @param aobj
     * @return
     */
    public Void fetchAvatar(Void... aobj) {
        // The photo is read from file only when it is missing, and freshlyFetched then turns on
        // the fade-in.
        if (profileStore.getProfile() == null || profileStore.getProfile().photo == null) {
            profileStore.loadPhotoFromFile();
            freshlyFetched = true;
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] aobj) {
        return fetchAvatar((Void[]) aobj);
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     *
     * @param avoid
     */
    protected void showAvatar(Void avoid) {
        // The stored profile is pushed to the shared controller again, as the header task does.
        Profile profile = profileStore.getProfile();

        // store profile in controller
        ProfileSetupController.getInstance().setProfile(profile);

        // Show the avatar if it and the image view are available
        if (profile != null && profile.photo != null && imageRef.get() != null) {
            ((ImageView)imageRef.get()).setImageBitmap(profile.photo);
            // Only a photo loaded in this run fades in; a cached photo appears at once.
            if (freshlyFetched) {
                ((ImageView)imageRef.get()).getViewTreeObserver().addOnGlobalLayoutListener(new AvatarFadeInListener(this));
            }
        } else {
            // With no photo the image is cleared, so an older avatar does not stay visible.
            if (imageRef.get() != null) {
                ((ImageView)imageRef.get()).setImageBitmap(null);
            }
        }

    }
    @Override
    protected void onPostExecute(Object result) {
        showAvatar((Void) result);
    }

    final ProfileSettingsController owner;
    final WeakReference imageRef;
    private final ProfileSetupController profileStore = ProfileSetupController.getInstance();
    private boolean freshlyFetched;

}
