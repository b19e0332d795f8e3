/*
 * Drives the emergency address form in the settings panel. showEmergencyForm inflates and binds
 * the form, pushes it onto the settings view stack and asks EmergencyAddressController for the
 * stored address while a progress layout is shown. Controller responses come back through
 * onAddressReceived, onAddressChanged, showAlternateAddresses and showAddressError, which hide the
 * progress layout, fill the fields or queue dialogs. Pressing update checks the required fields,
 * then either leaves the form when nothing changed or sends a change request and shows progress
 * until a response arrives. The addressSaved flag turns every submit after the first in one form
 * session into a forced change request.
 */
package aa.com.summit.beam.settings;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.EmergencyAddressController;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import aa.com.summit.beam.viewhelper.FocusableEditText;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.Arrays;
import java.util.Stack;

import oblafen.EmergencyAddress;

public class EmergencyAddressAdapter extends AddressAdapter implements View.OnClickListener {
    private FocusableEditText addressOneInput, addressTwoInput, cityInput, apartmentInput;
    private Spinner stateSpinner;
    /**
     * Package-private so EmergencyStateListener can move focus here after a state is chosen.
     */
    FocusableEditText zipCodeInput;
    private View updateButton;
    private View progressLayout;
    /**
     * Reset on each showEmergencyForm and set by the first change request, so later submits in the
     * same session use the forced request.
     */
    private boolean addressSaved = false;
    /**
     * Holds the last non-null address passed to fillForm, including the blank one clearForm
     * builds.
     */
    private EmergencyAddress emergencyAddress;
    private ProfileSettingsFragment settingsFragment;
    /**
     * State names from resources, whose indexes fillForm uses as spinner positions; only
     * beginAddressLoad loads them.
     */
    private String[] stateNames;

    public EmergencyAddressAdapter(ProfileSettingsController profileController, Activity activity, ProfileSettingsFragment host, ViewGroup contentPanel, Stack viewStack, BlockableHorizontalScrollView scroller, LinearLayout subMenuLayout) {
        super(profileController, activity, host, contentPanel, viewStack, scroller, subMenuLayout);
        settingsFragment = host;
    }

    public void showEmergencyForm() {
        // Reset so that the first submit from this newly opened form sends a normal change request
        // rather than a forced one.
        addressSaved = false;
        // Makes this adapter the navigator's current helper; the other settings controllers' click
        // handlers check that helper before acting.
        navigator.setSettingsHelper(this);
        menuView = LayoutInflater.from(activity).inflate(R.layout.aa_settings_emergency_address_view, contentLayout, false);
        if (menuView != null) {
            // Views are bound first because beginAddressLoad shows progressLayout and the response
            // callbacks write into the inputs.
            bindFormViews(menuView);
            animateIn(menuView, null, false, false);
            pushMenu(menuView, (SettingsHierarchyItem) null, (ListView) null);
            beginAddressLoad();
        }
    }

    private void beginAddressLoad() {
        // fillForm matches the received state against this array, so it has to be loaded before
        // the request is sent and the response reaches onAddressReceived.
        stateNames = activity.getResources().getStringArray(R.array.emergency_address_states);
        progressLayout.setVisibility(View.VISIBLE);
        EmergencyAddressController.getInstance().setFragment(settingsFragment);
        EmergencyAddressController.getInstance().sendAddressRequest();
    }

    private void bindFormViews(View menuView) {
        TextView title = (TextView) menuView.findViewById(R.id.sub_menu_title);
        // The id is derived from the stack depth before the push; for example, two entries already
        // on the stack give id 102.
        menuView.setId(viewStack.size() + 100);

        // Landscape tablets show the form as a fixed-width side panel with a left shadow; every
        // other device type stretches it to full width and hides the shadow.
        if (deviceType == DeviceType.TABLET_LAND) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.profile_settings_sub_menu_width);
            menuView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            menuView.setLayoutParams(layoutParams);
        }
        // Title clicks go to onClick, which hands them to the base class before checking for the
        // update button.
        title.setOnClickListener(this);
        if (deviceType == DeviceType.TABLET_LAND) {
            menuView.findViewById(R.id.left_shadow).setVisibility(View.VISIBLE);
        } else {
            menuView.findViewById(R.id.left_shadow).setVisibility(View.GONE);
        }
        addressOneInput = (FocusableEditText) menuView.findViewById(R.id.address_one);
        addressTwoInput = (FocusableEditText) menuView.findViewById(R.id.address_two);
        cityInput = (FocusableEditText) menuView.findViewById(R.id.city);
        apartmentInput = (FocusableEditText) menuView.findViewById(R.id.address_appartment);
        stateSpinner = (Spinner) menuView.findViewById(R.id.state);
        zipCodeInput = (FocusableEditText) menuView.findViewById(R.id.zip_code);
        updateButton = menuView.findViewById(R.id.emergency_address_update_button);
        progressLayout = menuView.findViewById(R.id.progress_layout_emergency);
        updateButton.setOnClickListener(this);
        stateSpinner.setOnItemSelectedListener(new EmergencyStateListener(this));
    }

    /**
     * A null address leaves both the fields and the stored address untouched.
     */
    public void fillForm(EmergencyAddress emergencyAddress) {
        Log.log("EmergencyAddressSettingsController", ": fillOutEmergencyForm: emergencyAddress=", emergencyAddress);
        if (emergencyAddress != null) {
            this.emergencyAddress = emergencyAddress;
            addressOneInput.setText(emergencyAddress.houseNumber);
            addressTwoInput.setText(emergencyAddress.road);
            cityInput.setText(emergencyAddress.city);
            apartmentInput.setText(emergencyAddress.locationId);
            zipCodeInput.setText(emergencyAddress.zipCode);
            // There is no break, so if several names match ignoring case, the last one wins; with
            // no match the spinner keeps its current selection.
            for (int i = 0; i < stateNames.length; i++) {
                if (emergencyAddress.state.equalsIgnoreCase(stateNames[i])) {
                    stateSpinner.setSelection(i);
                }
            }
        }
    }

    public void onAddressReceived(EmergencyAddress emergencyAddress) {
        Log.log("EmergencyAddressSettingsController", ": onEmergencyAddressCallBack: emergencyAddress=", emergencyAddress);
        progressLayout.setVisibility(View.GONE);
        fillForm(emergencyAddress);
    }

    public void onAddressChanged(EmergencyAddress emergencyAddress) {
        Log.log("EmergencyAddressSettingsController", ": onEmergencyAddressChangedCallBack: emergencyAddress=", emergencyAddress);
        // A null response, or one not flagged invalid, is accepted: progress is hidden, the form
        // is refilled and the panel closes. An invalid response instead queues a dialog built from
        // the current field values and leaves the progress layout as it is.
        if (emergencyAddress == null || !emergencyAddress.isInvalid()) {
            progressLayout.setVisibility(View.GONE);
            fillForm(emergencyAddress);
            goBack();
        } else {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.invalidEmergencyAddressArgs(readFormAddress(), false), true);
        }
    }

    public void showAlternateAddresses(EmergencyAddress[] emergencyAddresses) {
        Log.log("EmergencyAddressSettingsController", ": onEmergencyAddressAlternateCallBack: emergencyAddress=", Arrays.toString(emergencyAddresses));
        progressLayout.setVisibility(View.GONE);
        // The alternates dialog receives both the candidate addresses and what is currently typed
        // in the form.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.emergencyAlternateArgs(emergencyAddresses, readFormAddress(), false), true);
    }

    public void showAddressError(String errorMsg) {
        Log.log("EmergencyAddressSettingsController", ": emergencyAddressErrorCallBack: errorMsg=", errorMsg);
        showErrorDialog(errorMsg);
        progressLayout.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    public void clearForm() {
        Log.log("EmergencyAddressSettingsController", ": clearEmergencyForm");
        // Every field is set to an empty string, so fillForm can write each input and call
        // equalsIgnoreCase on state without a null.
        EmergencyAddress clearance = new EmergencyAddress();
        clearance.houseNumber = "";
        clearance.road = "";
        clearance.city = "";
        clearance.locationId = "";
        clearance.state = "";
        clearance.zipCode = "";
        fillForm(clearance);
    }

    public void showErrorDialog(String error) {
        String message = activity.getString(R.string.profile_screen_emergency_address_error_msg);
        // A non-null error is put directly in front of the localized message with no separator; a
        // null error shows the localized message alone.
        if (error != null) {
            message = error + message;
        }
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.infoArgs(message, R.string.dialog_ok, false), true);
    }

    /**
     * Snapshot of the current fields for the dialogs. Country always comes from the resource
     * default rather than an input, and the spinner must have a selected item.
     */
    public EmergencyAddress readFormAddress() {
        EmergencyAddress address = new EmergencyAddress();
        address.houseNumber = addressOneInput.getText().toString();
        address.road = addressTwoInput.getText().toString();
        address.city = cityInput.getText().toString();
        address.locationId = apartmentInput.getText().toString();
        address.state = stateSpinner.getSelectedItem().toString();
        address.zipCode = zipCodeInput.getText().toString();
        address.country = activity.getString(R.string.profile_screen_emergency_address_country_default);
        return address;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Acts only on the update button, only while no request is in progress (progress layout
        // not visible), and only when BeamApp's isNotOtt() returns false.
        if (view.getId() == R.id.emergency_address_update_button && progressLayout.getVisibility() != View.VISIBLE && !BeamApp.getInstance().isNotOtt()) {
            int empty = findFirstEmptyField(addressOneInput, addressTwoInput, cityInput, zipCodeInput);

            // With all required fields filled, an unchanged address closes the form at once; a
            // changed one keeps the form open with progress shown until a callback hides it.
            if (empty == 0) {
                if (saveFormAddress(addressOneInput, addressTwoInput, cityInput, apartmentInput, stateSpinner, zipCodeInput)) {
                    goBack();
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.profile_screen_form_error_toast), Toast.LENGTH_LONG).show();
                // The apartment field is never checked, so it may stay empty.
                focusInvalidField(empty, addressOneInput, addressTwoInput, cityInput, zipCodeInput);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    // Returns the 1-based position of the first empty field, or 0 when all are filled.
    public int findFirstEmptyField(EditText addressOneInput, EditText addressTwoInput, EditText cityInput, EditText zipCodeInput) {
        int empty = 0;

        // Fields are checked in a fixed order and only the first empty one is reported. For
        // example, address one filled with address two and city both empty gives 2.
        if (addressOneInput.getText() == null || addressOneInput.getText().toString().equals("")) {
            empty = 1;
        } else if (addressTwoInput.getText() == null || addressTwoInput.getText().toString().equals("")) {
            empty = 2;
        } else if (cityInput.getText() == null || cityInput.getText().toString().equals("")) {
            empty = 3;
        } else if (zipCodeInput.getText() == null || zipCodeInput.getText().toString().equals("")) {
            empty = 4;
        }

        return empty;
    }

    // Returns false when a change request was sent, true when the address is unchanged.
    public boolean saveFormAddress(EditText addressOneInput, EditText addressTwoInput, EditText cityInput, EditText appartmentInput, Spinner stateSpinner, EditText zipCodeInput) {
        // Stays true unless the controller reports that this address differs from its stored one.
        boolean saved = true;
        EmergencyAddress address = new EmergencyAddress();
        address.houseNumber = addressOneInput.getText().toString();
        address.road = addressTwoInput.getText().toString();
        address.city = cityInput.getText().toString();
        address.locationId = appartmentInput.getText().toString();
        address.state = stateSpinner.getSelectedItem().toString();
        address.country = activity.getString(R.string.profile_screen_emergency_address_country_default);
        address.zipCode = zipCodeInput.getText().toString();
        if (EmergencyAddressController.getInstance().isDifferentAddress(address)) {
            // Within one form session, the first change request is a normal one and every later
            // one is forced.
            if (addressSaved) {
                EmergencyAddressController.getInstance().sendForcedAddressChangeRequest(address);
            } else {
                EmergencyAddressController.getInstance().sendAddressChangeRequest(address);
                addressSaved = true;
            }
            saved = false;
        }

        return saved;
    }

    /**
     * Skips both the comparison and the addressSaved flag and always sends a forced request,
     * showing progress until a callback hides it.
     */
    public void resubmitAddress(EmergencyAddress emergencyAddress) {
        EmergencyAddressController.getInstance().sendForcedAddressChangeRequest(emergencyAddress);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a code from findFirstEmptyField back to its field; 0 or any other value requests no
     * focus.
     */
    public static void focusInvalidField(int emptyField, EditText addressOneInput, EditText addressTwoInput, EditText cityInput, EditText zipCodeInput) {
        if (emptyField == 1) {
            addressOneInput.requestFocus();
        }
        if (emptyField == 2) {
            addressTwoInput.requestFocus();
        }
        if (emptyField == 3) {
            cityInput.requestFocus();
        }
        if (emptyField == 4) {
            zipCodeInput.requestFocus();
        }
    }
}
