/*
 * Shows and submits the profile form: name fields, photo and phone number, plus device name and an
 * emergency address in OTT mode. onCreateView binds the views, configures the singleton
 * ProfileSetupController (context, listener, states, profile) and only then builds
 * ContactNameFields and fills the content, because both depend on the controller being loaded. The
 * controller receives this fragment as its listener. The public methods here update the form and
 * the emergency progress overlay, and that overlay decides whether the finish button does
 * anything. In OTT mode finish validates the address and saves it; otherwise it submits the name
 * form. onDestroy resets the shared controller.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.viewhelper.RoundedImageView;
import aa.com.summit.beam.controllers.EmergencyAddressController;
import aa.com.summit.beam.controllers.ProfileSetupController;

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.home.SplashScreenController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import com.meldevo.portal.controllers.DeviceController;

public class ProfileSetupFragment extends Fragment implements View.OnClickListener, ProfileSetupView
{
    private final static String TAG = "ProfileSetupFragment";
    /**
     * Key shared by createArguments and onSaveInstanceState, so initContent reads the first-time
     * flag the same way from either bundle.
     */
    private final static String IS_FIRST_TIME_KEY = "IS_FIRST_TIME_KEY";

    /**
     * Saved-state key for whether the split name parts were showing; initContent restores that
     * layout when it is true and defaults to false when the key is absent, as in the initial
     * arguments.
     */
    public final static String SAVED_INSTANCE_EXTRA_IS_FULL_NAME_EXPANDED = "SAVED_INSTANCE_EXTRA_IS_FULL_NAME_EXPANDED";

    /**
     * When true, initContent skips prefilling the form, showPhotoDialog uses the splash
     * controller, and finishSetup ends the activity instead of hiding this screen.
     */
    private boolean isFirstTime = false;
    /**
     * Recomputed on every onCreateView; when true, the emergency address section and the device
     * name are shown, and the four address inputs are required on finish.
     */
    private boolean isOtt;

    public TextView addPhotoText;
    private View emergencyLayout;
    private View editProfileLayout;
    private View finishButton;

    private EditText phoneNumberEdit;
    private EditText deviceNameEdit;
    private EditText address1Edit;
    private EditText address2Edit;
    private EditText cityEdit;
    private EditText zipCodeEdit;
    private EditText apartmentEdit;

    private Spinner stateSpinner;

    private RelativeLayout emergencyProgressLayout;

    private RoundedImageView avatarView;
    private View avatarContainer;
    private ProgressBar progressBar;
    
    private Typeface regularTypeface, lightTypeface;

    private View emergencyAddressView;

    private ContactNameFields nameFields;

    /**
     * Only the first-time flag goes into the arguments, so the expanded flag reads as false on
     * first creation.
     */
    public static Bundle createArguments(boolean isFirstTime)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FIRST_TIME_KEY, isFirstTime);

        return bundle;
    }

    public static ProfileSetupFragment newInstance(Bundle bundle)
    {
        ProfileSetupFragment fragment = new ProfileSetupFragment();


        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Log.log(TAG," : onCreate");
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        Log.log(TAG," : onCreateView");

        View view = inflater.inflate(R.layout.aa_profile_edit_view, container, false);

        Bundle args = getArguments();

        // A saved state, when present, replaces the arguments entirely, which is why
        // onSaveInstanceState writes the first-time flag back. Example: a first-time screen that
        // is recreated after the names were expanded gets a bundle with both flags true, and the
        // arguments are ignored.
        Bundle toUse = (bundle == null) ? args : bundle;

        isOtt = !BeamApp.getInstance().isNotOtt();

        // Order matters: bindViews sets the typefaces and editProfileLayout that
        // setupProfileController hands to ContactNameFields, and initContent needs nameFields.
        bindViews(view);

        setupProfileController();

        initContent(toUse);

        return view;
    }

    private void bindViews(View view)
    {
        emergencyLayout = view.findViewById(R.id.emergency_layout);

        phoneNumberEdit = (EditText) view.findViewById(R.id.phone_number_edit_text);
        deviceNameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);

        finishButton = view.findViewById(R.id.finish_button);
        emergencyProgressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout_emergency);

        editProfileLayout = view.findViewById(R.id.edit_profile_layout);
        avatarView = (RoundedImageView) editProfileLayout.findViewById(R.id.avatar_view);
        avatarContainer = editProfileLayout.findViewById(R.id.avatar);
        progressBar = (ProgressBar) editProfileLayout.findViewById(R.id.progress_bar);
        addPhotoText = (TextView) editProfileLayout.findViewById(R.id.contact_edit_avatar_text);

        // These two typefaces are passed to every ContactEditTextWatcher through
        // ContactNameFields.
        regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        emergencyAddressView = view.findViewById(R.id.enter_emergency_address_view);
        address1Edit = (EditText) emergencyAddressView.findViewById(R.id.address_1_edit_text);
        address2Edit = (EditText) emergencyAddressView.findViewById(R.id.address_2_edit_text);
        cityEdit = (EditText) emergencyAddressView.findViewById(R.id.city_edit_text);
        stateSpinner = (Spinner) emergencyAddressView.findViewById(R.id.state_view);
        zipCodeEdit = (EditText) emergencyAddressView.findViewById(R.id.zip_code_edit_text);
        apartmentEdit = (EditText) emergencyAddressView.findViewById(R.id.address_appartment_edit_text);

        // The overlay gets this listener too; its id matches no case in onClick, so its clicks
        // fall into the default branch.
        emergencyProgressLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    private void setupProfileController()
    {
        // The singleton is given a context only if it has none yet, and it gets the application
        // context rather than the activity.
        if(!ProfileSetupController.getInstance().hasContext())
            ProfileSetupController.getInstance().setContext(getActivity().getApplicationContext());

        // States and the profile are loaded before ContactNameFields is built, because its
        // constructor fetches the profile with getProfile.
        ProfileSetupController.getInstance().setListener(this);
        ProfileSetupController.getInstance().loadStates();
        ProfileSetupController.getInstance().loadProfile();

        nameFields = new ContactNameFields(this, editProfileLayout, regularTypeface, lightTypeface);
    }

    private void initContent(Bundle toUse)
    {
        isFirstTime = toUse.getBoolean(IS_FIRST_TIME_KEY);

        Log.log(TAG,": initContent: isFirstTime=",isFirstTime,", isOtt=",isOtt);

        phoneNumberEdit.setText(AvatarUtils.getOwnPhoneNumber());

        if(isOtt)
        {
            // The device name is filled only when a client exists; otherwise the field keeps
            // whatever the layout gave it.
            OblafenClient oblafenClient = DeviceController.getOblafenClient();

            if(oblafenClient  != null)
            {
                Log.log(TAG, ": initContent: deviceName=", oblafenClient.getDeviceName());
                deviceNameEdit.setText(oblafenClient.getDeviceName());
            }

            // Returning users get the stored profile and address prefilled; first-time users start
            // with blank fields.
            if(!isFirstTime)
            {
                ProfileSetupController.getInstance().fillProfileFields(nameFields, deviceNameEdit, avatarView, avatarContainer, address1Edit, address2Edit, cityEdit, apartmentEdit, stateSpinner, zipCodeEdit, addPhotoText);
            }

            // In OTT mode the overlay starts visible and blocks finish until fillFormFromStore,
            // showEmergencyAddress, hideProgress, showEmergencyAddressError or finishSetup hides
            // it.
            emergencyProgressLayout.setVisibility(View.VISIBLE);

            ProfileSetupController.getInstance().registerFragment((Fragment) this);
        }
        else
        {
            if(!isFirstTime)
            {
                ProfileSetupController.getInstance().fillOutFormProfile(nameFields, null, avatarView, avatarContainer, addPhotoText);
            }

            // Without OTT, the emergency section and the device name are hidden and never
            // validated.
            emergencyLayout.setVisibility(View.GONE);

            deviceNameEdit.setVisibility(View.GONE);
        }

        updatePhotoLabel();

        // Rebuilds the expanded layout without animation. The full name is hidden but keeps its
        // space, the five parts are shown at full opacity, company is moved under the suffix
        // field, the arrow is flipped, and the controller is told the layout is expanded.
        if(toUse.getBoolean(SAVED_INSTANCE_EXTRA_IS_FULL_NAME_EXPANDED, false))
        {
            nameFields.fullNameEdit.setVisibility(View.INVISIBLE);

            nameFields.namePrefixEdit.setVisibility(View.VISIBLE);
            nameFields.firstNameEdit.setVisibility(View.VISIBLE);
            nameFields.middleNameEdit.setVisibility(View.VISIBLE);
            nameFields.lastNameEdit.setVisibility(View.VISIBLE);
            nameFields.nameSuffixEdit.setVisibility(View.VISIBLE);

            nameFields.namePrefixEdit.setAlpha(1f);
            nameFields.firstNameEdit.setAlpha(1f);
            nameFields.middleNameEdit.setAlpha(1f);
            nameFields.lastNameEdit.setAlpha(1f);
            nameFields.nameSuffixEdit.setAlpha(1f);

            RelativeLayout.LayoutParams companyParams = (RelativeLayout.LayoutParams) nameFields.companyEdit.getLayoutParams();
            companyParams.addRule(RelativeLayout.BELOW, R.id.contact_edit_name_suffix);

            nameFields.expandFullNameButton.setRotation(-180);

            // onSaveInstanceState reads isExpanded from the controller rather than from the views,
            // so the controller must be kept in step here.
            ProfileSetupController.getInstance().setExpanded(true);
        }
    }

    /**
     * Hides the overlay and writes the address currently held by EmergencyAddressController into
     * the address inputs.
     */
    public void fillFormFromStore()
    {
        emergencyProgressLayout.setVisibility(View.GONE);

        ProfileSetupController.getInstance().fillAddressFields(EmergencyAddressController.getInstance().getAddress(), address1Edit, address2Edit, cityEdit, apartmentEdit, stateSpinner, zipCodeEdit);

    }

    /**
     * Country is not set here. The remaining fields are empty strings and go through the same
     * fillAddressFields path that real addresses use; locationId feeds the apartment input, as in
     * buildEmergencyAddress.
     */
    public void clearEmergencyForm()
    {
        Log.log(TAG,": clearEmergencyForm");

        EmergencyAddress address = new EmergencyAddress();

        address.houseNumber = "";
        address.road = "";
        address.city = "";
        address.locationId = "";
        address.state = "";
        address.zipCode = "";

        ProfileSetupController.getInstance().fillAddressFields(address, address1Edit, address2Edit, cityEdit, apartmentEdit, stateSpinner, zipCodeEdit);
    }

    public void showEmergencyAddress(EmergencyAddress eAddress)
    {
        emergencyProgressLayout.setVisibility(View.GONE);

        ProfileSetupController.getInstance().fillAddressFields(eAddress, address1Edit, address2Edit, cityEdit, apartmentEdit, stateSpinner, zipCodeEdit);
    }

    public void hideProgress()
    {
        emergencyProgressLayout.setVisibility(View.GONE);
    }

    public void showProgress()
    {
        emergencyProgressLayout.setVisibility(View.VISIBLE);
    }


    /**
     * The name fields are saved first, then the current device name text is passed to the
     * controller.
     */
    public void applyDeviceName()
    {
        ProfileSetupController.getInstance().saveProfile(nameFields);
        ProfileSetupController.getInstance().applyDeviceName(deviceNameEdit.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Both flags come back through onCreateView into initContent; the expanded value is taken
        // from the controller.
        outState.putBoolean(IS_FIRST_TIME_KEY, isFirstTime);
        outState.putBoolean(SAVED_INSTANCE_EXTRA_IS_FULL_NAME_EXPANDED, ProfileSetupController.getInstance().isExpanded());

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.contact_edit_expand_full_name:
                ProfileSetupController.getInstance().toggleEditMode(nameFields);
                break;
            case R.id.avatar_view:
                showPhotoDialog();
                break;

            case R.id.finish_button:
                // While the overlay is visible, because of loading or an ongoing save, taps on
                // finish are ignored, so a save cannot start twice.
                if(emergencyProgressLayout.getVisibility() != View.VISIBLE)
                {
                    if(isOtt)
                    {
                        // Zero means none of the four checked address inputs is empty; the
                        // apartment and state inputs are not checked.
                        int firstEmpty = ProfileSetupController.firstEmptyField(address1Edit, address2Edit, cityEdit, zipCodeEdit);

                        if(firstEmpty == 0)
                        {
                            ProfileSetupController.getInstance().saveAddress(nameFields, phoneNumberEdit, deviceNameEdit, address1Edit, address2Edit, cityEdit, apartmentEdit, stateSpinner, zipCodeEdit);
                            // The overlay is shown right after the save starts, so finish stays
                            // blocked until a method that hides the overlay runs.
                            emergencyProgressLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.profile_screen_form_error_toast), Toast.LENGTH_LONG).show();
                            // Adding 2 moves the index past fullNameEdit and deviceNameEdit, which
                            // focusField receives ahead of the four address inputs, listed in the
                            // same order that firstEmptyField checked them.
                            ProfileSetupController.focusField(firstEmpty + 2, nameFields.fullNameEdit, deviceNameEdit, address1Edit, address2Edit, cityEdit, zipCodeEdit);
                        }
                    }
                    else
                    {
                        // Without OTT there is no validation here; only the name fields are
                        // submitted.
                        ProfileSetupController.getInstance().submitForm(nameFields);
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * A non-null message is placed in front of the standard error text, so "X" gives "X" followed
     * by that text, and null gives the standard text alone. The dialog goes through the home
     * controller or the splash controller, whichever matches the activity. In every case the
     * overlay is hidden, the address inputs are blanked and finish is re-enabled.
     */
    public void showEmergencyAddressError(String errorMessage)
    {
        String toUse = errorMessage;

        if(getActivity() instanceof HomeActivity)
        {
            String message = getString(R.string.profile_screen_emergency_address_error_msg);

            if(null != toUse)
                message = toUse + message;

            HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(),DialogFragment.infoArgs(message, R.string.dialog_ok, false), true);
        }
        else if(getActivity() instanceof SplashActivity)
        {
            String message = getString(R.string.profile_screen_emergency_address_error_msg);

            if(null != toUse)
                message = toUse + message;

            SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),DialogFragment.infoArgs(message, R.string.dialog_ok, true), true );
        }

        hideProgress();

        clearEmergencyForm();

        finishButton.setEnabled(true);
    }

    /**
     * On first-time setup this closes the activity and continues through AvatarUtils. Otherwise it
     * refreshes the profile settings screen when that screen exists and hides this screen, with
     * both steps posted to the UI thread.
     */
    public void finishSetup()
    {
        emergencyProgressLayout.setVisibility(View.GONE);

        if(isFirstTime)
        {
            getActivity().finish();
            AvatarUtils.continueAfterSetup(getActivity());
        }
        else
        {
             if(SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name()) != null)
            {
                getActivity().runOnUiThread(new ProfileSettingsRunnable(this));
            }

            if(getActivity() != null)
            {
                getActivity().runOnUiThread(new ProfileSetupRunnable(this));
            }
        }
    }

    /**
     * The picture dialog is opened through the splash controller during first-time setup, and
     * through the home controller otherwise.
     */
    private void showPhotoDialog()
    {
        if(isFirstTime)
            SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),DialogFragment.pictureUploadArgs(true),false);
        else
            HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(),DialogFragment.pictureUploadArgs(false), true);
    }

    @Override
    public void updatePhotoLabel()
    {
        // The label says edit or add, depending on whether the controller currently holds a photo.
        if(ProfileSetupController.getInstance().getPhoto() != null)
            this.addPhotoText.setText(getString(R.string.contact_edit_edit_photo));
        else
            this.addPhotoText.setText(getString(R.string.contact_edit_add_photo));
    }

    public EmergencyAddress buildEmergencyAddress()
    {
        EmergencyAddress eAddress = new EmergencyAddress();

        eAddress.houseNumber = address1Edit.getText().toString();
        eAddress.road = address2Edit.getText().toString();
        eAddress.city = cityEdit.getText().toString();
        eAddress.locationId = apartmentEdit.getText().toString();
        eAddress.state = stateSpinner.getSelectedItem().toString();
        eAddress.zipCode = zipCodeEdit.getText().toString();
        eAddress.country = getString(R.string.profile_screen_emergency_address_country_default);

        return eAddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 loads the photo with the first flag true, and code 1 does the same with
        // it false but also needs non-null data. Any other outcome shows the gallery error toast,
        // for example a cancelled result for code 0 or an unknown request code.
        if(resultCode == Activity.RESULT_OK && requestCode == 0)
            ProfileSetupController.getInstance().loadPhotoAsync(true, data, progressBar, avatarView, avatarContainer);
        else if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null)
            ProfileSetupController.getInstance().loadPhotoAsync(false, data, progressBar, avatarView, avatarContainer);
        else
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.profile_screen_gallery_error_toast), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPause()
    {
        super.onPause();

        Log.log(TAG," : onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.log(TAG," : onStop");
    }

    @Override
    public void onDestroy()
    {
        // The controller is a singleton that outlives this fragment and was configured in
        // setupProfileController, so reset is called on it here.
        super.onDestroy();

        Log.log(TAG," : onStop");
        ProfileSetupController.getInstance().reset();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.log(TAG," : onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.log(TAG," : onResume");
    }

    /**
     * The controller gets these two setters through this fragment and uses them to update the
     * avatar from outside.
     */
    public void setAvatarBitmap(Bitmap bitmap)
    {
        this.avatarView.setImageBitmap(bitmap);
    }

    public void setAvatarVisibility(int visibility)
    {
        this.avatarContainer.setVisibility(visibility);
    }
}
