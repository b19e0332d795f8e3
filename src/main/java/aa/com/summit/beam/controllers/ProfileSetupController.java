/*
 * Process-wide holder for the profile being set up, its picture and a weak link to the setup
 * fragment. It moves these between the form widgets, the profile database, the avatar file and the
 * emergency address service. Loading runs loadProfile, then fillOutFormProfile or
 * fillProfileFields push the profile, device name, photo and address into the views. Saving runs
 * captureForm, then a shared PhotoClearTask writes the database row and picture and asks the
 * fragment to finish. Name editing switches between one full name field and separate name parts,
 * using animator sets whose listeners change visibility and layout rules. setContext must come
 * first, because loading states, profile, photo and saving all read context.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.Profile;
import aa.com.summit.beam.viewhelper.RoundedImageView;
import com.meldevo.beam.views.ContactNameFields;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.beam.views.SplashActivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.pelvatix.v4b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SplashScreenController;
import com.meldevo.beam.observers.ProfileDatabaseHelper;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;

public class ProfileSetupController {

    protected ProfileSetupController() {}

    private static ProfileSetupController instance = null;

    /**
     * Created lazily on the first call and kept for the life of the process, so every field below
     * survives across fragment instances.
     */
    public static ProfileSetupController getInstance() {

        if(instance == null) {
            instance = new ProfileSetupController();
        }
        return instance;
    }

    /**
     * Null until loadProfile or captureForm runs; loadProfile always leaves it non-null.
     */
    Profile profile;
    /**
     * The chosen picture. captureForm copies it into profile.photo and PhotoClearTask writes it to
     * disk, then sets it to null.
     */
    Bitmap photo;
    String pendingText;
    Context context;
    /**
     * Weak reference to the setup fragment. Its null state and its cleared target are both checked
     * before the fragment is used.
     */
    WeakReference listener;
    /**
     * True while the separate name part fields are shown; toggleEditMode sets it after starting
     * each animation.
     */
    private boolean expanded;

    public void setContext(Context context) {
        this.context = context;
    }
    public boolean hasContext() {
        return context != null;
    }

    /**
     * Replaces any earlier link; reset sets it back to null.
     */
    public void setListener(ProfileSetupFragment setupFragment) {
        listener = new WeakReference(setupFragment);
    }
    /**
     * State names from resources, filled by loadStates. fillAddressFields iterates over it, so
     * loadStates must run before it.
     */
    private String states[];

    // Set once the first address change request has been sent.
    private boolean saved=false;

    /**
     * Only the saved flag and the fragment link are cleared; profile, photo, context and states
     * stay.
     */
    public void reset() {
        saved = false;
        listener = null;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }


    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void loadStates() {
        states = context.getResources().getStringArray(R.array.emergency_address_states);
    }


    /**
     * Builds an address from the form, with the country taken from a default string resource, and
     * compares it with the address EmergencyAddressController holds. A changed address is sent as
     * a change request instead of saving the profile: the first as a normal request, later ones
     * (saved already true) as forced requests. An unchanged address saves the profile and applies
     * the phoneNumberDesc text as the device name.
     */
    public void saveAddress(ContactNameFields fields, EditText nameEdit, EditText phoneNumberDesc,
                            EditText houseNumber, EditText roadName, EditText city, EditText location, Spinner state, EditText zipCode) {

        EmergencyAddress address = new EmergencyAddress();
        address.houseNumber = houseNumber.getText().toString();
        address.road = roadName.getText().toString();
        address.city = city.getText().toString();
        address.locationId = location.getText().toString();
        address.state = state.getSelectedItem().toString();
        address.zipCode = zipCode.getText().toString();
        address.country = UIController.getAppContext().getString(R.string.profile_screen_emergency_address_country_default);

        if (EmergencyAddressController.getInstance().isDifferentAddress(address)) {
            if (saved) {
                EmergencyAddressController.getInstance().sendForcedAddressChangeRequest(address);
            } else {
                EmergencyAddressController.getInstance().sendAddressChangeRequest(address);
                saved = true;
            }
        } else {
            saveProfile(fields);
            applyDeviceName(phoneNumberDesc.getText().toString());

        }
    }

    public void submitForm(ContactNameFields fields) {
        saveProfile(fields);
    }
    /**
     * The request is forced whatever the saved flag is. Progress is then shown only if the
     * fragment is still referenced.
     */
    public void onAddressSaved( EmergencyAddress address) {

        EmergencyAddressController.getInstance().sendForcedAddressChangeRequest(address);
        if(listener!=null && listener.get() != null) {
            ((ProfileSetupFragment)listener.get()).showProgress();
        }
    }

    /**
     * Order matters: captureForm must create the profile first, because scheduleProfileSave does
     * nothing while profile is null.
     */
    public void saveProfile(ContactNameFields fields) {
        captureForm(fields);
        scheduleProfileSave();
    }

    /**
     * Name, company and position text is copied only when no profile exists yet. An existing
     * profile keeps its values and only receives the photo.
     */
    public void captureForm(ContactNameFields fields) {

        if(profile==null) {
            profile = new Profile();
            profile.fullName = fields.fullNameEdit.getText().toString();
            profile.firstName = fields.firstNameEdit.getText().toString();
            profile.lastName = fields.lastNameEdit.getText().toString();
            profile.middleName = fields.middleNameEdit.getText().toString();
            profile.namePrefix = fields.namePrefixEdit.getText().toString();
            profile.nameSuffix = fields.nameSuffixEdit.getText().toString();
            profile.company = fields.companyEdit.getText().toString();
            profile.position = fields.positionEdit.getText().toString();
        }

        if(photo!= null) {
            // Bitmap.copy gives the profile its own mutable bitmap, separate from the photo field
            // that PhotoClearTask later clears.
            profile.photo = photo.copy(photo.getConfig(), true);
        }
    }

    /**
     * Does nothing when no client is available. Otherwise the name is set before the SPC token is
     * renewed.
     */
    public void applyDeviceName(String name) {
        OblafenClient client = DeviceController.getOblafenClient();
        if(client!= null){
            client.setDeviceName(name);
            client.renewSPCToken();

        }
    }
    /**
     * One task instance, bound to this controller at construction, is reused by every save.
     */
    private final DelayedTask updateCallback = new PhotoClearTask(this);

    private void scheduleProfileSave() {

        // Nothing is scheduled while profile is null; otherwise the delay is zero.
        if(profile != null )
            TaskScheduler.schedule(updateCallback, 0);
    }


    public void loadPhotoAsync(boolean cameraActivity, Intent data,
                          ProgressBar avatar, RoundedImageView picture, View camera) {

        // A new loader is created and started on each call, with this controller, the context and
        // the target views.
        AvatarImageLoader task = new AvatarImageLoader(this, context, cameraActivity, data, avatar, picture, camera);
        task.execute();
    }

    // Switches between the single full name field and the separate name part fields.
    public void toggleEditMode(ContactNameFields fields) {
        // GONE on the prefix field marks the collapsed state; HideFieldListener sets it when
        // animateToView ends.
        if (fields.namePrefixEdit.getVisibility() == View.GONE) {
            fillForm(fields);
            animateToEdit(fields);
            expanded = true;
        } else {
            // Called before refreshFullName, whose setText on fullNameEdit comes right after it.
            fields.fullNameWatcher.setSuppressNext(true);
            refreshFullName(fields);
            animateToView(fields);
            expanded = false;
        }
    }

    /**
     * Copies only the five name parts. Full name, company and position are left as they are.
     */
    private void fillForm(ContactNameFields fields) {

        if(profile != null) {
            fields.namePrefixEdit.setText(profile.namePrefix);
            fields.firstNameEdit.setText(profile.firstName);
            fields.middleNameEdit.setText(profile.middleName);
            fields.lastNameEdit.setText(profile.lastName);
            fields.nameSuffixEdit.setText(profile.nameSuffix);
        }
    }

    /**
     * Overwrites the stored fullName with one rebuilt from the parts, then shows it.
     */
    private void refreshFullName(ContactNameFields fields) {

        if(profile != null) {
            profile.fullName = profile.buildFullName();
            fields.fullNameEdit.setText(profile.fullName);
        }
    }

     /**
      * Two phases play in sequence under one decelerate interpolator. For 200 ms, full name,
      * company and position fade to 0 and the expand button turns to -180 degrees. Then, for 500
      * ms, the five name parts plus company and position fade to 1. Company and position therefore
      * vanish while their anchor moves below the suffix, then reappear.
      */
     private void animateToEdit(ContactNameFields fields) {
        final View[] fVisible = new View[] {fields.namePrefixEdit, fields.firstNameEdit, fields.middleNameEdit, fields.lastNameEdit,
                fields.nameSuffixEdit, fields.companyEdit, fields.positionEdit};

        ArrayList<Animator> showFAnimator = new ArrayList<>();
        for(View field : fVisible) {
            // Only the end alpha is given, so each fade starts from the view's current alpha. The
            // listener makes the view visible when its fade starts.
            ObjectAnimator change = ObjectAnimator.ofFloat(field, "alpha", 1);
            change.addListener(new ShowFieldListener(this, field, fields));
            showFAnimator.add(change);
        }

        AnimatorSet showF = new AnimatorSet();
        showF.playTogether(showFAnimator);
        showF.setDuration(500);

        AnimatorSet hideFN = new AnimatorSet();
        hideFN.playTogether(ObjectAnimator.ofFloat(fields.fullNameEdit, "alpha", 0),
                ObjectAnimator.ofFloat(fields.companyEdit, "alpha", 0),
                ObjectAnimator.ofFloat(fields.positionEdit, "alpha", 0),
                ObjectAnimator.ofFloat(fields.expandFullNameButton, "rotation", -180));
        hideFN.addListener(new HideFormListener(this, fields));
        hideFN.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        // showF starts only after hideFN has ended.
        set.playSequentially(hideFN,  showF);
        set.start();
    }



    /**
     * Mirror of animateToEdit. For 200 ms, all seven fields fade to 0 and the button rotates back
     * to 0, while HideFieldListener sets the name parts GONE. Then, for 500 ms, full name, company
     * and position fade back to 1, and ShowFormListener restores full name visibility and the
     * company anchor at the start.
     */
    private void animateToView(ContactNameFields fields) {
        final View[] fVisible = new View[] {fields.namePrefixEdit, fields.firstNameEdit, fields.middleNameEdit, fields.lastNameEdit,
                fields.nameSuffixEdit, fields.companyEdit, fields.positionEdit};

        ArrayList<Animator> hideFAnimator = new ArrayList<>();
        for(final View field : fVisible) {
            ObjectAnimator change = ObjectAnimator.ofFloat(field, "alpha", 0);
            change.addListener(new HideFieldListener(this, field, fields));
            hideFAnimator.add(change);
        }
        // The rotation joins the hide phase but has no listener of its own.
        hideFAnimator.add(ObjectAnimator.ofFloat(fields.expandFullNameButton, "rotation", 0));

        AnimatorSet hideF = new AnimatorSet();
        hideF.playTogether(hideFAnimator);
        hideF.setDuration(200);

        AnimatorSet showFN = new AnimatorSet();
        showFN.playTogether(ObjectAnimator.ofFloat(fields.fullNameEdit, "alpha", 1),
                ObjectAnimator.ofFloat(fields.companyEdit, "alpha", 1),
                ObjectAnimator.ofFloat(fields.positionEdit, "alpha", 1));
        showFN.setDuration(500);
        showFN.addListener(new ShowFormListener(this, fields));

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.playSequentially(hideF,  showFN);
        set.start();
    }

    // Replaces the stored profile picture; a null photo only deletes the old file.
    void savePhotoToFile(Bitmap photo) {
        FileOutputStream out = null;
        try {
            // Start time for the log line below, which reports the milliseconds spent deleting and
            // compressing.
            long t =System.currentTimeMillis();
            File file = AvatarUtils.getAvatarDirectory(context);

            File destFile = new File(file, "profilepicture.jpeg");

            if (destFile.exists()) {
                destFile.delete();
            }

            if(photo!=null) {
                out = new FileOutputStream(destFile);
                // JPEG at quality 80. Any exception is printed and not rethrown, so callers get no
                // failure signal; the stream is closed in finally either way.
                photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            Log.log("ProfileSetupController"," saveBitmapToFile: compress PERF=", (System.currentTimeMillis() - t));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    // Returns the 1-based index of the first empty field, or 0 if all are filled.
    public static int firstEmptyField(EditText fullName, EditText name, EditText lastName, EditText company) {

        // A field counts as empty when its Editable is null or its text is exactly "", so
        // whitespace counts as filled. Example: fullName "Ann Lee" and name "" gives 2, without
        // checking the later fields.
        if (!(fullName.getText() != null && !fullName.getText().toString().equals("")))
            return 1;

        if(!(name.getText() != null && !name.getText().toString().equals("")))
            return 2;

        if(!(lastName.getText() != null && !lastName.getText().toString().equals("")))
            return 3;

        if(!(company.getText() != null && !company.getText().toString().equals("")))
            return 4;

        return 0;
    }

    /**
     * Numbering differs from firstEmptyField, whose four fields are the last four here: its
     * answer plus 2 focuses the same field. Values outside 1–6 do nothing.
     */
    public static void focusField(int option, EditText fullName, EditText name,
                                  EditText lastName, EditText nickname, EditText company, EditText position) {

        // The checks are independent, but at most one can match a given option.
        if(option==1)
            fullName.requestFocus();
        if(option==2)
            name.requestFocus();
        if(option==3)
            lastName.requestFocus();
        if(option==4)
            nickname.requestFocus();
        if(option==5)
            company.requestFocus();
        if(option==6)
            position.requestFocus();
    }


    /**
     * Profile parts go in first, then the address that EmergencyAddressController holds now. A
     * null address leaves the address fields untouched.
     */
    public void fillProfileFields(ContactNameFields fields, EditText phoneNumberDesc, RoundedImageView avatar, View addPhoto,
                                  EditText houseNumeber, EditText roadName, EditText city, EditText location, Spinner state, EditText zipCode, TextView streetExtra) {
        fillOutFormProfile(fields, phoneNumberDesc, avatar, addPhoto, streetExtra);

        EmergencyAddress address = EmergencyAddressController.getInstance().getAddress();
        fillAddressFields(address, houseNumeber, roadName, city, location, state, zipCode);
    }

    /**
     * Does nothing while profile is null. The picture is reloaded from disk before the avatar is
     * chosen. With a photo, the photo field is set to it and the add-photo view is hidden. Without
     * one, the photo field is cleared, the add-photo view is shown and the avatar view is left
     * unchanged.
     */
    public void fillOutFormProfile(ContactNameFields fields, EditText phoneNumberDesc, RoundedImageView avatar,
                                   View addPhoto, TextView emergencyStreetExtra) {
        Log.log("ProfileSetupController",": fillOutFormProfile: profile=", profile);
        if(profile!=null) {
            fillFields(fields);
            if(phoneNumberDesc!=null) {
                OblafenClient client = DeviceController.getOblafenClient();
                if (client != null) {
                    phoneNumberDesc.setText(client.getDeviceName());
                }
            }
            // When a picture file exists, this call blocks the calling thread for at least 400 ms.
            loadPhotoFromFile();

            if(profile.photo != null) {
                photo = profile.photo;
                avatar.setImageBitmap(profile.photo);
                addPhoto.setVisibility(View.GONE);
            } else {
                photo = null;
                addPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Full name is rebuilt from the parts rather than taken from the stored fullName.
     */
    public void fillFields(ContactNameFields fields) {
        if(profile != null) {
            refreshFullName(fields);
            fields.firstNameEdit.setText(profile.firstName);
            fields.lastNameEdit.setText(profile.lastName);
            fields.middleNameEdit.setText(profile.middleName);
            fields.namePrefixEdit.setText(profile.namePrefix);
            fields.nameSuffixEdit.setText(profile.nameSuffix);
            fields.companyEdit.setText(profile.company);
            fields.positionEdit.setText(profile.position);

        }
    }

    public void fillAddressFields(EmergencyAddress address, EditText houseNumber, EditText roadName, EditText city,
                                  EditText location, Spinner state, EditText zipCode) {

        if(address != null) {
            houseNumber.setText(address.houseNumber);
            roadName.setText(address.road);
            city.setText(address.city);
            location.setText(address.locationId);
            zipCode.setText(address.zipCode);

            // Case-insensitive match. The loop does not stop at a match, so the last matching
            // entry is selected; with no match, the spinner keeps its current selection.
            for(int i=0; i< states.length ; i++) {
                if(address.state.equalsIgnoreCase(states[i])) {
                    state.setSelection(i);
                }
            }
        }
    }

    public void showAddressOnView( ProfileSetupFragment dialog, EmergencyAddress address) {

        if(dialog!=null)
            dialog.showEmergencyAddress(address);
    }

    public void refreshFormFromStore(ProfileSetupFragment dialog) {
        if(dialog!=null)
            dialog.fillFormFromStore();
    }

    /**
     * With an invalid address, a dialog is shown using the address built from the fragment's
     * current form. On the splash activity it is shown through SplashScreenController; otherwise
     * it is queued through HomeFragmentsViewsController. The boolean passed to the args is true
     * only in the splash case. Any other address, including null, leads to the device name being
     * applied on the UI thread.
     */
    public void showEmergencyAlert( ProfileSetupFragment dialog, EmergencyAddress address) {

        if(dialog!=null) {

            Activity currentActivity = UIController.getCurrentActivity();

            if (address != null && address.isInvalid()) {


                if (currentActivity instanceof SplashActivity) {
                    SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
                            DialogFragment.invalidEmergencyAddressArgs(dialog.buildEmergencyAddress(), true), true);
                } else {
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                            DialogFragment.invalidEmergencyAddressArgs(dialog.buildEmergencyAddress(), false), true);
                }
            } else  {
                currentActivity.runOnUiThread(new ShowEditViewRunnable(this, dialog));

            }
        }
    }

    public void showAddressError(ProfileSetupFragment dialog, String message) {
        if(dialog!=null)
            dialog.showEmergencyAddressError(message);
    }

    /**
     * Progress is hidden first. The choice dialog goes through the splash or home controller
     * depending on the current activity; on any other activity nothing is shown.
     */
    public void showAlternatives(ProfileSetupFragment dialog, EmergencyAddress[] addressList) {
        Activity currentActivity = UIController.getCurrentActivity();
        if(dialog!=null) {
            dialog.hideProgress();
            EmergencyAddress address = dialog.buildEmergencyAddress();
            if (currentActivity instanceof SplashActivity) {
                SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
                        DialogFragment.emergencyAlternateArgs(addressList, address, true), true);
            } else if (currentActivity instanceof HomeActivity) {
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                        DialogFragment.emergencyAlternateArgs(addressList, address, false), true);
            }
        }
    }

    /**
     * With no stored entry, an empty Profile is used, so later calls see a non-null profile.
     */
    public void loadProfile() {
        profile  = ProfileDatabaseHelper.getInstance(context).getProfileEntry();
        if(profile==null)
            profile = new Profile();

    }

    /**
     * Needs context. A missing file leaves profile.photo as it was. A fixed 400 ms sleep runs on
     * the calling thread before decoding. Decoding uses ARGB_8888, and a decode failure sets
     * profile.photo to null because decodeFile returns null. Exceptions, including interruption,
     * are printed and ignored.
     */
    public void loadPhotoFromFile() {
        if(context !=null) {
            File dir = AvatarUtils.getAvatarDirectory(context);
            File file = new File(dir, "profilepicture.jpeg");
            if(file.exists()) {
                try {
                    Thread.sleep(400);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if(profile!=null)
                        profile.photo =  bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The fragment is handed over before the address request is sent.
     */
    public void registerFragment(Fragment fragment) {
        EmergencyAddressController.getInstance().setFragment(fragment);
        EmergencyAddressController.getInstance().sendAddressRequest();
    }

}
