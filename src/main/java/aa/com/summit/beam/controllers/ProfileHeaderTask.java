/*
 * Fills a profile header. The background step loads the profile into the shared
 * ProfileSetupController only when none is cached. onPostExecute writes the profile back, builds
 * the display name, reveals the second phone and email lines when they have values, and sets the
 * device name. It then always starts a ProfileAvatarTask for the avatar view, even when no profile
 * was loaded. Views are held weakly, so the task does not keep a finished screen alive.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.Profile;
import com.meldevo.beam.app.BeamApp;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import oblafen.OblafenClient;

import com.meldevo.portal.controllers.DeviceController;

/**
 * Loads Profile and sets all components of a profile header.
 *
 *
 */
class ProfileHeaderTask
        extends AsyncTask {


    public ProfileHeaderTask(ProfileSettingsController profileController, TextView nameText, TextView deviceText, ImageView avatarImage, TextView phone2Text, TextView emailText) {
        super();
        this.owner = profileController;

        nameViewRef = new WeakReference(nameText);
        phone2ViewRef = new WeakReference(phone2Text);
        emailViewRef = new WeakReference(emailText);
        deviceViewRef = new WeakReference(deviceText);
        avatarRef = new WeakReference(avatarImage);

    }

    /**
     * @see AsyncTask#doInBackground(Object)
     *
     * @param aobj
     * @return
     */
    public Void loadProfileData(Void... aobj) {
        // A cached profile is reused as is; loadProfile runs only when none is held yet.
        if (profileStore.getProfile() == null) {
            profileStore.loadProfile();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] aobj) {
        return loadProfileData((Void[]) aobj);
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     *
     * @param avoid
     */
    protected void showProfile(Void avoid) {
        // Read again on the UI thread. It may still be null if loading found nothing, which skips
        // the text fields but not the avatar task.
        Profile profile = profileStore.getProfile();

        // store profile in controller
        ProfileSetupController.getInstance().setProfile(profile);

        // Check if name or device controls are available
        if (profile != null && nameViewRef.get() != null && deviceViewRef.get() != null) {
            // Form name and bind do the view
            String name = "";
            // Joins the non-empty parts with one space: first "Ana" and last "Lee" give "Ana Lee",
            // an empty first name gives just "Lee", and both empty leave an empty string.
            if (!TextUtils.isEmpty(profile.firstName)) {
                name = profile.firstName;
            }
            if (!TextUtils.isEmpty(profile.lastName)) {
                if (!TextUtils.isEmpty(name)) {
                    name = name + " " + profile.lastName;
                } else {
                    name = profile.lastName;
                }
            }
            ((TextView)nameViewRef.get()).setText(name);

            // Second phone line
            if (!TextUtils.isEmpty(profile.phone2)) {
                ((TextView)phone2ViewRef.get()).setVisibility(View.VISIBLE);
                ((TextView)phone2ViewRef.get()).setText(profile.phone2);
            }

            // Email line
            if (!TextUtils.isEmpty(profile.email)) {
                ((TextView)emailViewRef.get()).setVisibility(View.VISIBLE);
                ((TextView)emailViewRef.get()).setText(profile.email);

            }

            // set device name
            if (owner.activityRef.get() != null && !BeamApp.getInstance().isNotOtt()) {
                // The device name is shown only while the activity is alive and BeamApp.isNotOtt()
                // is false, and only when a client is available.
                OblafenClient device = DeviceController.getOblafenClient();
                if (device != null) {
                    ((TextView)deviceViewRef.get()).setText(device.getDeviceName());
                }
            }

        }

        // show avatar if exists
        new ProfileAvatarTask(owner, (ImageView)avatarRef.get()).execute(new Void[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showProfile((Void) result);
    }

    final ProfileSettingsController owner;
    /**
     * Same singleton as ProfileSetupController.getInstance(); the profile loaded here is the one
     * showProfile and ProfileAvatarTask read.
     */
    private final ProfileSetupController profileStore = ProfileSetupController.getInstance();
    private final WeakReference nameViewRef;
    private final WeakReference phone2ViewRef;
    private final WeakReference emailViewRef;
    private final WeakReference deviceViewRef;
    private final WeakReference avatarRef;


}
