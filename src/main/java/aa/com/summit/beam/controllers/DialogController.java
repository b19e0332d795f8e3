/*
 * Process-wide singleton that dialog screens call back into: it fills dialog views and maps the
 * current dialogType to the action for confirm, cancel, positive, text input, photo and close
 * buttons. Most handlers finish with hideDialog, which hides the keyboard for the focused view,
 * drops the dialog reference and removes the dialog from the splash-screen stack (useFragmentStack
 * true) or from the home fragments controller. The dialog, activity and adapter are held by weak
 * references, and setDialog, setActivity, setAdapter and setDialogType must be called before the
 * methods that read them. The transfer timeout and the adapter refresh run as delayed tasks on
 * handlers.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.AddressAdapter;
import aa.com.summit.beam.adapter.AddressItem;
import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.settings.EmergencyAddressAdapter;
import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactEditFragment;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;
import java.lang.ref.WeakReference;

import oblafen.EmergencyAddress;
import oblafen.callhistory.BadgeCounter;

/**
 * Utility methods for Dialog.
 */
public class DialogController {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static DialogController instance = null;
    /**
     * Auto-dismiss task posted by showTransferComplete; dismissDialog removes it from the handler
     * so it does not fire after a manual close.
     */
    private DialogTimeoutTask timeoutTask;
    /**
     * Created with the looper of the thread that first calls getInstance; only the
     * transfer-complete timeout is posted to it.
     */
    private final Handler handler = new Handler();
    /**
     * Weak so this long-lived singleton does not keep a closed fragment alive; setDialog sets it
     * and hideDialog sets it to null.
     */
    private WeakReference dialogRef;
    private WeakReference activityRef;
    private boolean dialogHidden = false;
    /**
     * Handlers compare it with fixed numbers to pick their action; for a value that a handler does
     * not test, that handler only hides the dialog (or does nothing, in handleAddressConfirm and
     * handleTextInput). It stays at 0 until setDialogType is called.
     */
    private int dialogType;


    /**
     * Protected, so code outside this package and its subclasses has to go through getInstance.
     */
    protected DialogController() {
    }

    /**
     * Singleton Initializer
     *
     * @return DialogController
     */
    public static DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }

    /**
     * Sets the dialog
     *
     * @param dialog DialogFragment
     */
    public void setDialog(final DialogFragment dialog) {
        // Replaces any earlier reference; hideDialog reads it for the keyboard step and then
        // clears it.
        dialogRef = new WeakReference(dialog);
    }

    /**
     * Displays the Transfer Complete Dialog
     *
     * @param dialog           DialogFragment
     * @param tvTitle          TextView
     * @param tvContactName    TextView
     * @param avatarImage      ImageView
     * @param avatarInitials   TextView
     * @param useFragmentStack boolean
     */
    public void showTransferComplete(final DialogFragment dialog, final TextView tvTitle,
                                     final TextView tvContactName, final ImageView avatarImage,
                                     final TextView avatarInitials, boolean useFragmentStack) {
        tvTitle.setText(R.string.dialog_transfer_complete);

        // Name and avatar are filled only when a consultative remote entry exists; otherwise only
        // the title is set.
        RemoteCallerEntry entry = DialerInCallController.getInstance().getConsultativeRemoteEntry();
        if (entry != null) {
            tvContactName.setText(entry.getDisplayName());
            DialerInCallController.getInstance().loadContactBitmap(
                entry.contact, avatarImage, avatarInitials);
        }

        // After 10000 ms (10 seconds) the task hides this dialog through hideDialog with
        // animation, unless dismissDialog removes it first.
        timeoutTask = new DialogTimeoutTask(this, dialog, useFragmentStack);
        handler.postDelayed(timeoutTask, 10000L);
    }

    /**
     * Displays the Contact Info Dialog
     *
     * @param dialog          DialogFragment
     * @param tvTitle         TextView
     * @param avatarImage     ImageView
     * @param avatarInitials  TextView
     * @param tvSip           TextView
     * @param btnCreateFilter ImageView
     * @param tvPhoneNumber   TextView
     */
    public void showContactInfo(final DialogFragment dialog, final TextView tvTitle,
                                final ImageView avatarImage, final TextView avatarInitials, final TextView tvSip,
                                final ImageView btnCreateFilter, final TextView tvPhoneNumber) {

        // The entry's display name becomes the title, and its avatar or initials are loaded into
        // the given views; with no consultative entry the views keep their current content.
        RemoteCallerEntry entry = DialerInCallController.getInstance().getConsultativeRemoteEntry();
        if (entry != null) {
            tvTitle.setText(entry.getDisplayName());
            DialerInCallController.getInstance().loadContactBitmap(
                entry.contact, avatarImage, avatarInitials);
        }
    }

    /**
     * Shows the modal message for the Dialog
     *
     * @param arguments    Bundle
     * @param tvModalTitle TextView
     * @param tvModalBtn   TextView
     */
    public void showDialogText(final Bundle arguments, final TextView tvModalTitle, TextView tvModalBtn) {
        // The button text is a string resource id; Bundle.getInt returns 0 when the key is
        // missing, and 0 is not a valid resource id for setText.
        tvModalTitle.setText(arguments.getString("DIALOG_EXTRA_TEXT"));
        tvModalBtn.setText(arguments.getInt("DIALOG_EXTRA_BUTTON_TEXT_RES_ID"));
    }

    /**
     * Handles the Dismiss action
     *
     * @param useFragmentStack boolean
     */
    public void dismissDialog(boolean useFragmentStack) {
        // The pending auto-dismiss is removed first, so it cannot run again after this manual
        // close.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        hideDialog(true, useFragmentStack);
    }

    /**
     * Handles the Address Confirm action
     *
     * @param useFragmentStack  boolean
     * @param confirmedAddress  EmergencyAddress
     * @param originalAddress EmergencyAddress
     */
    public void handleAddressConfirm(final boolean useFragmentStack, final EmergencyAddress confirmedAddress,
                                     final EmergencyAddress originalAddress) {
        // Type 27 always hides and applies the confirmed address; type 8 applies it only when it
        // differs from the original. For any other type nothing happens, and the dialog stays
        // open.
        if (dialogType == 27) {
            hideDialog(true, useFragmentStack);
            applyAddress(useFragmentStack, confirmedAddress);
        } else if (dialogType == 8) {
            // confirmedAddress must not be null here, or equals throws NullPointerException.
            if (confirmedAddress.equals(originalAddress)) {
                // If the address did not change, don't animate this dialog
                hideDialog(false, useFragmentStack);

                if (useFragmentStack) {
                    // The address is unchanged, so the invalid-address dialog is shown again for
                    // the original address, in the same container that held this dialog: the
                    // splash-screen stack or the home queue.
                    SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
                        DialogFragment.invalidEmergencyAddressArgs(originalAddress, true), true);
                } else {
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                        DialogFragment.invalidEmergencyAddressArgs(originalAddress, false), true);
                }
            } else {
                hideDialog(true, useFragmentStack);
                applyAddress(useFragmentStack, confirmedAddress);
            }
        }
    }

    /**
     * Handles the Cancel action
     *
     * @param useFragmentStack boolean
     */
    public void handleCancel(final boolean useFragmentStack) {
        // Both types reset the profile screens (see updateFragments); type 8 also marks the
        // profile setup as not saved. The dialog is hidden for every type.
        if (dialogType == 27) {
            updateFragments(useFragmentStack);
        } else if (dialogType == 8) {
            updateFragments(useFragmentStack);
            ProfileSetupController.getInstance().setSaved(false);
        }
        hideDialog(true, useFragmentStack);
    }

    /**
     * Handles the Positive action
     *
     * @param useFragmentStack boolean
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void handlePositive(boolean useFragmentStack) {
        // The dialog is hidden before the action runs, with animation only for type 10. The final
        // hideDialog below runs again for every type, with dialogRef already null, so it skips the
        // keyboard step.
        hideDialog(dialogType == 10, useFragmentStack);
        if (dialogType == 1) {
            // Type 1: the call is placed from the keypad.
            KeypadController.getInstance().placeCall();
        } else if (dialogType == 9) {
            // Types 9, 10 and 11 act only when the contact-edit screen is found: they close it,
            // cancel the edit, or delete the contact.
            if (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
                HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_EDIT.name(), true);
            }

        } else if (dialogType == 10) {
            if (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
                ((ContactEditFragment) (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()))).cancelEdit();
            }

        } else if (dialogType == 11) {
            if (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
                ((ContactEditFragment) (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()))).deleteContact();
            }
        } else if (dialogType == 21) {
            // Type 21 asks for the default SMS app from whichever screen is open, trying the
            // contact picker first and then the message screen.
            if (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_PICKER.name()) != null) {
                ContactPickerController.getInstance().requestDefaultSmsApp();
            } else if (SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name()) != null) {
                MessageController.getInstance().requestDefaultSmsApp();
            }
        } else if (dialogType == 22) {
            // Type 22 does the same as resetApp: it stops the service and exits the app.
            BeamApp.getInstance().killService(true);
            BeamApp.exitApp(getActivity());
        } else if (dialogType == 25) {
            // Type 25 works only from a HomeActivity. isIgnoringBatteryOptimizations exists from
            // API 23, the level the @TargetApi annotation names. The system request screen is
            // opened with a package: URI, and its result comes back to the activity under request
            // code 8476.
            if (activityRef.get() != null && activityRef.get() instanceof HomeActivity) {

                Intent intent = new Intent();
                String packageName = ((Activity) activityRef.get()).getPackageName();
                PowerManager pm = (PowerManager) ((Activity) activityRef.get())
                    .getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Log.logMessage("V4BDialogController", " onCreate: is NOT IgnoringBatteryOptimizations");
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    ((Activity) activityRef.get()).startActivityForResult(intent, 8476);
                } else {
                    Log.logMessage("V4BDialogController", " onCreate: is IgnoringBatteryOptimizations");
                }
            }
        }
        hideDialog(true, useFragmentStack);
    }


    /**
     * Resets the Beam App
     */
    public void resetApp() {
        // Passes the activity from setActivity, which is null if none was set or it has been
        // collected.
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp(getActivity());
    }

    /**
     * Handles the Retry action
     *
     * @param useFragmentStack boolean
     */
    public void handleRetry(boolean useFragmentStack) {
        // All tokens in the contact picker are removed before the dialog closes.
        ContactPickerController.getInstance().removeAllTokens();
        hideDialog(true, useFragmentStack);
    }

    /**
     * Handles the Profile Input
     *
     * @param useFragmentStack boolean
     * @param textInput        EditText
     */
    public void handleProfileInput(boolean useFragmentStack, final EditText textInput) {
        // Type 6 formats the entered name and shows it in the profile-settings banner. Type 19
        // passes non-empty text on as the navigation target. Type 20 refreshes the screen. Each
        // type acts only when the profile-settings screen is found.
        if (dialogType == 6) {
            String firstLast = textInput.getText().toString();
            firstLast = AvatarUtils.formatName(firstLast);
            final ProfileSettingsFragment fragment = (ProfileSettingsFragment) SettingsManager.getInstance()
                .findFragment(ScreenType.PROFILE_SETTINGS.name());
            if (fragment != null) {
                fragment.showBanner(firstLast);
            }
        } else if (dialogType == 19) {
            final String message = textInput.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                ProfileSettingsFragment fragment = (ProfileSettingsFragment) SettingsManager
                    .getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
                if (fragment != null) {
                    fragment.setNavigationTarget(message);
                }
            }
        } else if (dialogType == 20) {

            final ProfileSettingsFragment fragment = (ProfileSettingsFragment) SettingsManager
                .getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
            if (fragment != null) {
                fragment.refreshScreen();
            }
        }

        // Hidden without animation for every type, including types not matched above.
        hideDialog(false, useFragmentStack);
    }

    /**
     * Clears the Profile Photo.
     *
     * @param useFragmentStack boolean
     */
    public void clearProfilePhoto(final boolean useFragmentStack) {
        // The dialog is hidden before the target screen is looked up. The checks run in order, and
        // only the first match acts: profile setup in settings, then contact edit in settings
        // (both only when not using the fragment stack), then profile setup on the navigator
        // stack. Type 23 is reached only when none of these is found, and it then deletes all call
        // logs.
        hideDialog(true, useFragmentStack);

        if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETUP.name()) != null) {

            // The avatar image is cleared, the initials view is shown, the controller's stored
            // photo is dropped, and the label is refreshed.
            final ProfileSetupFragment fragment = (ProfileSetupFragment) SettingsManager
                .getInstance().findFragment(ScreenType.PROFILE_SETUP.name());
            fragment.setAvatarBitmap(null);
            fragment.setAvatarVisibility(View.VISIBLE);
            ProfileSetupController.getInstance().setPhoto(null);
            fragment.updatePhotoLabel();

        } else if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
            final ContactEditFragment fragment = (ContactEditFragment) SettingsManager
                .getInstance().findFragment(ScreenType.CONTACT_EDIT.name());
            fragment.clearPhotos();

        } else if (FragmentNavigator.getInstance().findFragment(ModalKey.PROFILE_SETUP.name()) != null) {
            final ProfileSetupFragment fragment = (ProfileSetupFragment) FragmentNavigator.getInstance().findFragment(
                ModalKey.PROFILE_SETUP.name());
            fragment.setAvatarBitmap(null);
            fragment.setAvatarVisibility(View.VISIBLE);
            ProfileSetupController.getInstance().setPhoto(null);
            fragment.updatePhotoLabel();

        } else if (dialogType == 23) {
            BadgeCounter badgeCounter = new BadgeCounter(getActivity());
            badgeCounter.deleteAllCallLogs();
        }
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        // Null when setActivity was never called or the activity has been garbage-collected.
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * Captures a new Photo
     *
     * @param useFragmentStack boolean
     */
    public void capturePhoto(boolean useFragmentStack) {
        // Uses the same lookup order as clearProfilePhoto, but has no type-based fallback: if no
        // screen matches, only the hide happens.
        hideDialog(true, useFragmentStack);

        if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETUP.name()) != null) {
            final ProfileSetupFragment fragment = (ProfileSetupFragment) SettingsManager
                .getInstance().findFragment(ScreenType.PROFILE_SETUP.name());

            // The camera writes to vrzProfileTemp.jpeg in the avatar camera folder, and the result
            // returns to the fragment under request code 0.
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final File cameraFolder = AvatarUtils.getCameraFolder(fragment.getActivity());

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cameraFolder, "vrzProfileTemp.jpeg")));
            fragment.startActivityForResult(captureIntent, 0);

        } else if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
            final ContactEditFragment fragment = (ContactEditFragment) SettingsManager
                .getInstance().findFragment(ScreenType.CONTACT_EDIT.name());
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // For contact edit, the output file comes from
            // ContactEditController.createPictureFile, and the result uses request code 1001.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(ContactEditController.createPictureFile(fragment.getActivity())));
            fragment.startActivityForResult(captureIntent, 1001);

        } else if (FragmentNavigator.getInstance().findFragment(ModalKey.PROFILE_SETUP.name()) != null) {
            final ProfileSetupFragment fragment = (ProfileSetupFragment) FragmentNavigator.getInstance().findFragment(
                ModalKey.PROFILE_SETUP.name());

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final File cameraFolder = AvatarUtils.getCameraFolder(fragment.getActivity());

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cameraFolder, "vrzProfileTemp.jpeg")));
            fragment.startActivityForResult(captureIntent, 0);
        }
    }

    /**
     * Picks a new Photo
     *
     * @param useFragmentStack boolean
     */
    public void pickPhoto(boolean useFragmentStack) {
        // Uses the same screen order as capturePhoto; the gallery result returns under request
        // code 1 for profile setup and 1002 for contact edit.
        hideDialog(true, useFragmentStack);

        if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETUP.name()) != null) {

            final ProfileSetupFragment fragment = (ProfileSetupFragment) SettingsManager
                .getInstance().findFragment(ScreenType.PROFILE_SETUP.name());

            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);

        } else if (!useFragmentStack
            && SettingsManager.getInstance().findFragment(ScreenType.CONTACT_EDIT.name()) != null) {
            final ContactEditFragment fragment = (ContactEditFragment) SettingsManager
                .getInstance().findFragment(ScreenType.CONTACT_EDIT.name());

            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1002);

        } else if (FragmentNavigator.getInstance().findFragment(ModalKey.PROFILE_SETUP.name()) != null) {
            final ProfileSetupFragment fragment = (ProfileSetupFragment) FragmentNavigator.getInstance()
                    .findFragment(
                            ModalKey.PROFILE_SETUP.name());
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    /**
     * The dialog always goes from the home container without animation. Then, only when the
     * message screen is found, true starts video capture and false starts still-camera capture.
     */
    public void handleMessageDialog(boolean launchCam) {
        // Hide without animation
        hideDialog(false, false);

        if (SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name()) != null) {
            if (launchCam) {
                MessageController.getInstance().launchVideoCapture();
            } else {
                MessageController.getInstance().launchCameraCapture();
            }
        }
    }

    /**
     * Hides the Dialog based on the type of Views used
     *
     * @param useAnim          boolean
     * @param useFragmentStack boolean
     */
    void hideDialog(final boolean useAnim, final boolean useFragmentStack) {
        // Set first; only setDialogHidden turns it back to false.
        dialogHidden = true;
        // If a view of the dialog has focus, hide the Keyboard
        if (dialogRef != null && dialogRef.get() != null) {
            // The keyboard is hidden for the view that has focus in the dialog's activity before
            // the dialog is removed.
            final View focusView = ((DialogFragment) dialogRef.get()).getActivity()
                .getCurrentFocus();
            if (focusView != null) {
                KeyboardController.getInstance().hideKeyboard(
                    ((DialogFragment) dialogRef.get()).getActivity(), focusView);
            }
        }
        // Cleared before removal, so a second hideDialog call skips the keyboard step.
        dialogRef = null;
        // The flag picks the container: the splash-screen stack keyed by ModalKey.DIALOG, or the
        // home fragments controller keyed by ScreenType.DIALOG.
        if (useFragmentStack) {
            SplashScreenController.getInstance().dismissScreen(ModalKey.DIALOG.name(), useAnim);
        } else {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALOG.name(), useAnim);
        }
    }

    /**
     * Stores the value using the activity as the context, hides the dialog from the home container
     * with animation, and then, 300 ms later on that activity's main looper, refreshes the adapter
     * via AdapterNotifyTask. It needs an activity from setActivity and an adapter from setAdapter;
     * the task clears adapterRef after notifying.
     */
    public void savePreference(final String key, final String value) {
        final Context appContext = getActivity();
        PreferencesController.setPreference(appContext, key, value);
        hideDialog(true, false);
        Handler handler = new Handler(appContext.getMainLooper());
        handler.postDelayed(new AdapterNotifyTask(this), 300);
    }

    /**
     * With the fragment stack, the profile-setup screen is taken from the navigator and cast
     * directly. Otherwise the profile-setup screen and the emergency-address form in profile
     * settings are each updated only when found with the expected type.
     */
    private void applyAddress(final boolean useFragmentStack,
                              final EmergencyAddress confirmedAddress) {
        if (useFragmentStack) {
            final Fragment fragment = FragmentNavigator.getInstance().findFragment(ModalKey.PROFILE_SETUP.name());
            ProfileSetupController.getInstance().showAddressOnView(
                (ProfileSetupFragment) fragment, confirmedAddress);
            ProfileSetupController.getInstance().onAddressSaved(confirmedAddress);
        } else {
            final Fragment fragment = SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETUP.name());
            if (fragment instanceof ProfileSetupFragment) {
                ProfileSetupController.getInstance().showAddressOnView(
                    (ProfileSetupFragment) fragment, confirmedAddress);
                ProfileSetupController.getInstance().onAddressSaved(confirmedAddress);
            }
            final Fragment fragment2 = SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
            if (fragment2 instanceof ProfileSettingsFragment) {
                // The settings form is filled with the confirmed address and the address is then
                // submitted again.
                final aa.com.summit.beam.settings.AddressAdapter adapter = ((ProfileSettingsFragment) fragment2).getController().
                    getSettingsHelper();
                if (adapter instanceof EmergencyAddressAdapter) {
                    ((EmergencyAddressAdapter) adapter).fillForm(confirmedAddress);
                    ((EmergencyAddressAdapter) adapter).resubmitAddress(confirmedAddress);
                }
            }
        }
    }

    /**
     * Handles update of Fragments
     *
     * @param useFragmentStack boolean
     */
    private void updateFragments(final boolean useFragmentStack) {
        // hide Progress bar if user cancelled
        // clear form if cancel for emergency
        if (useFragmentStack) {
            // The profile-setup screen from the navigator stack gets its progress hidden, and for
            // type 27 its emergency form is also cleared.
            final Fragment fragment = FragmentNavigator.getInstance()
                    .findFragment(ModalKey.PROFILE_SETUP.name());
            if (fragment instanceof ProfileSetupFragment) {
                ((ProfileSetupFragment) fragment).hideProgress();
                if (dialogType == 27) {
                    ((ProfileSetupFragment) fragment).clearEmergencyForm();
                }
            }
        } else {
            // Without the fragment stack, the settings copy of profile setup is handled the same
            // way, and so is the emergency-address adapter of profile settings.
            final Fragment fragment = SettingsManager.getInstance().findFragment(
                    ScreenType.PROFILE_SETUP.name());
            if (fragment instanceof ProfileSetupFragment) {
                ((ProfileSetupFragment) fragment).hideProgress();
                if (dialogType == 27) {
                    ((ProfileSetupFragment) fragment).clearEmergencyForm();
                }
            }
            final Fragment fragment2 = SettingsManager.getInstance().findFragment(
                    ScreenType.PROFILE_SETTINGS.name());
            if (fragment2 instanceof ProfileSettingsFragment) {
                final aa.com.summit.beam.settings.AddressAdapter adapter = ((ProfileSettingsFragment) fragment2).getController()
                    .getSettingsHelper();
                if (adapter instanceof EmergencyAddressAdapter) {
                    ((EmergencyAddressAdapter) adapter).hideProgress();
                    if (dialogType == 27) {
                        ((EmergencyAddressAdapter) adapter).clearForm();
                    }
                }
            }
        }
    }

    public boolean isDialogActive() {
        // Returns the dialog's own dismiss-enabled flag; it reads dialogRef, which setDialog sets
        // and hideDialog clears.
        return ((DialogFragment) dialogRef.get()).isDismissEnabled();
    }


    public void handleTextInput(final boolean useFragmentStack, final String entry) {
        // Type 12 takes a number and requests a PIN; type 13 validates the PIN. Empty input keeps
        // the dialog open. The dialog goes without animation: the server's error dialog may come
        // before a fade-out ends, and would then be shown as this dialog and removed with it.
        if (dialogType == 12) {
            if (entry != null && !entry.isEmpty()) {
                // requestPin keeps this number, and validatePin later sends it together with the
                // PIN.
                ProvisioningController.getInstance().requestPin(entry);
                hideDialog(false, useFragmentStack);
            }
        } else if (dialogType == 13) {
            if (entry != null && !entry.isEmpty()) {
                ProvisioningController.getInstance().validatePin(entry);
                hideDialog(false, useFragmentStack);
            }
        }
    }

    public EmergencyAddress selectAddress(final AddressAdapter adapter,
                                          final AddressItem[] addresses, EmergencyAddress selectedAddress, int index,
                                          ImageView invalidAddressImg) {
        // Every item's selected flag is cleared first, so at most one item is selected afterwards.
        for (int i = 0, l = addresses.length; i < l; i++) {
            addresses[i].selected = false;
        }
        // Index -1 means no address is selected
        if (index != -1) {
            // Example: with index 2, addresses[2] is marked, its address is returned and the
            // warning image is hidden. With -1, the passed selectedAddress is returned unchanged
            // and the warning is shown. Any other index outside 0..length-1 throws
            // ArrayIndexOutOfBoundsException.
            addresses[index].selected = true;
            selectedAddress = addresses[index].address;
            invalidAddressImg.setVisibility(View.GONE);
        } else {
            invalidAddressImg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        return selectedAddress;
    }

    public void handleCloseOnly(boolean useFragmentStack) {
        if (dialogType == 25) {
        }
        // Hides with animation whatever the type.
        hideDialog(true, useFragmentStack);
    }

    /**
     * @return the dialogHidden
     */
    public boolean isDialogHidden() {
        return dialogHidden;
    }

    /**
     * @param dialogHidden the dialogHidden to set
     */
    public void setDialogHidden(boolean dialogHidden) {
        // This is the only way to reset the flag after hideDialog has set it.
        this.dialogHidden = dialogHidden;
    }

    /**
     * Set by setAdapter and read by AdapterNotifyTask in this package, which notifies the adapter
     * and then sets this field to null.
     */
    WeakReference adapterRef;

    public void setAdapter(BaseAdapter adapter) {
        adapterRef = new WeakReference(adapter);
    }

    /**
     * @param dialogType the dialogType to set
     */
    public void setDialogType(int dialogType) {
        // The handle methods branch on this value. hideDialog does not reset it, so it stays until
        // the next call here.
        this.dialogType = dialogType;
    }

}
