/*
 * Runs the provisioning sign-in screen and picks either a two-step SMS PIN flow or a phone number,
 * username and password flow, based on the SPC config values that DeviceController reports. In the
 * PIN flow the first submit sends the phone number through the ProvisioningManager service and
 * switches to PIN entry; the next submit sends the PIN as a one-time code and dismisses the screen
 * when it is accepted. The credential flow checks the fields, starts provisioning through the IMS
 * SDK and dismisses the screen. The PIN flags survive recreation through the saved-instance
 * bundle, and the entered field values are kept in preferences.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.AppModeHelper;
import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.utils.ModalKey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyledTextBuilder;
import com.pelvatix.v4b.R;

import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningController;

public class ProvisioningFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
		View.OnTouchListener {

	private View			pinRow;
	private View			usernameRow;
	private View			passwordRow;
	private Button			submitButton;
	private EditText		usernameEdit;
	private EditText		passwordEdit;
	private TextView		phoneNumberText;
	private EditText		deviceNameEdit;
	private EditText		pinEdit;
	private EditText		phoneNumberEdit;
	private TextView		pinIncorrectText;
	private TextView		versionText;
	private View			phoneNumberRow;
	private View			deviceNameRow;
	/**
	 * Set once the phone number has been sent; it is saved and restored so that a recreated
	 * fragment opens on PIN entry.
	 */
	private boolean			pinRequested;
	private TextView		titleText;
	/**
	 * Set when the PIN is rejected; it is saved and restored so that showActivateState can show
	 * the incorrect-PIN notice again.
	 */
	private boolean			incorrectPinEntered;
	private final String	TAG				= "ProvisioningFragment";
	/**
	 * Id of the last active input field. It stays -1 until initViews picks the phone number field,
	 * and it is not saved in the bundle.
	 */
	private int				focusedFieldId	= -1;



	/**
	 * Packs the PIN provisioning flag under EXTRA_PIN_PROV, for use with newInstance.
	 */
	public static Bundle createArguments(boolean isPinProvisioning) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRA_PIN_PROV", isPinProvisioning);
		return bundle;
	}

	public static ProvisioningFragment newInstance(Bundle args) {
		ProvisioningFragment fragment = new ProvisioningFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// PIN provisioning applies when SPC is unset or 5 and the PIN flag is "1"
	private boolean isPinProvisioning() {
		// Without a client the PIN flow is assumed. Example: an SPC of null or "5" with a PIN flag
		// of "1" gives true; an SPC of "5" with a flag of "0", or any other SPC, gives false.
		boolean isPinProv = true;
		if ( DeviceController.hasClient() ) {
			String spc = DeviceController.getInstance().getConfig(
					"Verizon.SPC");
			String spcPin = DeviceController.getInstance().getConfig("Verizon.SPC.PIN");
			isPinProv = (spc == null || "5".equals(spc)) && "1".equals(spcPin);
		}
		return isPinProv;
	}


	/**
	 * Applies the same SPC test as isPinProvisioning but ignores the PIN flag: true with no
	 * client, a null SPC or "5". initViews only rearranges the rows when this holds; otherwise the
	 * layout's own visibilities stand.
	 */
	private boolean isSpc5() {
		boolean isSpc5 = true;
		if ( DeviceController.hasClient() ) {
			String spc = DeviceController.getInstance().getConfig(
					"Verizon.SPC");
			isSpc5 = (spc == null || "5".equals(spc));
		}
		return isSpc5;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log(TAG, ": onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aa_prov_verizon, container, false);

		// Restored before initViews, which reads pinRequested to choose between phone entry and
		// PIN entry.
		if ( savedInstanceState != null ) {
			pinRequested = savedInstanceState.getBoolean("EXTRA_PIN_REQUESTED");
			incorrectPinEntered = savedInstanceState.getBoolean("EXTRA_INCORRECT_PIN_ENTERED");
		}

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		// Defaults to "1" when there is no client, which matches the PIN default in
		// isPinProvisioning.
		String provisioningPin = "1";
		if ( DeviceController.hasClient() ) {
			provisioningPin = DeviceController.getInstance().getConfig("Verizon.SPC.PIN");
		}

		phoneNumberEdit = (EditText) view.findViewById(R.id.prov_phonenumber_edit);
		deviceNameEdit = (EditText) view.findViewById(R.id.prov_devicename_edit);
		usernameEdit = (EditText) view.findViewById(R.id.prov_username_edit);
		passwordEdit = (EditText) view.findViewById(R.id.prov_password_edit);
		pinEdit = (EditText) view.findViewById(R.id.prov_pin_edit);
		versionText = (TextView) view.findViewById(R.id.signin_version);
		phoneNumberText = (TextView) view.findViewById(R.id.phone_number_prov_text);
		pinIncorrectText = (TextView) view.findViewById(R.id.pin_prov_incorrect_text);

		titleText = (TextView) view.findViewById(R.id.top_banner_text).findViewById(R.id.signin_title);
		pinRow = view.findViewById(R.id.prov_pin_row);
		phoneNumberRow = view.findViewById(R.id.prov_phonenumber_row);
		deviceNameRow = view.findViewById(R.id.prov_devicename_row);
		usernameRow = view.findViewById(R.id.prov_username_row);
		passwordRow = view.findViewById(R.id.prov_password_row);

		// Touch and focus both go to setActiveField. Only the phone number and PIN fields get the
		// TextWatcher that enables the submit button.
		phoneNumberEdit.setOnTouchListener(this);
		usernameEdit.setOnTouchListener(this);
		deviceNameEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);
		pinEdit.setOnTouchListener(this);

		phoneNumberEdit.addTextChangedListener(this);
		pinEdit.addTextChangedListener(this);

		pinEdit.setOnFocusChangeListener(this);
		deviceNameEdit.setOnFocusChangeListener(this);
		phoneNumberEdit.setOnFocusChangeListener(this);
		usernameEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);

		submitButton = (Button) view.findViewById(R.id.prov_submit_btn);
		submitButton.setOnClickListener(this);

		boolean isSpc5 = isSpc5();

		Log.log(TAG, ": onCreate: isSpc5=", isSpc5 );

		if ( isSpc5 ) {

			Log.log(TAG, ": onCreate: provisioningPin=", provisioningPin);

			if ( "1".equals(provisioningPin) ) {
				if ( pinRequested ) {
					// this condition is satisfied when
					// pin was sent and return to the screen for pin entering
					showActivateState();
				} else {
					// supply phone number to request a pin
					pinRow.setVisibility(View.GONE);
					phoneNumberRow.setVisibility(View.VISIBLE);
					usernameRow.setVisibility(View.GONE);
					passwordRow.setVisibility(View.GONE);
					phoneNumberText.setVisibility(View.VISIBLE);
					deviceNameRow.setVisibility(View.VISIBLE);
					deviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
					submitButton.setText(getString(R.string.provisioning_send_pin));
				}
			} else {
				Log.log(TAG, ": onCreate: provisioning password SPC");
				// use password provisioning for SPC
				deviceNameRow.setVisibility(View.GONE);
				pinRow.setVisibility(View.GONE);
				phoneNumberRow.setVisibility(View.VISIBLE);
				usernameRow.setVisibility(View.VISIBLE);
				passwordRow.setVisibility(View.VISIBLE);
			}
		}

		refreshVersion();

		// Runs only on the first view creation of this instance: the phone field is clicked,
		// focused and recorded as active. A later view for the same instance keeps the earlier
		// focusedFieldId and skips this step.
		if ( focusedFieldId == -1 ) {

			focusedFieldId = R.id.prov_phonenumber_edit;
			phoneNumberEdit.performClick();
			phoneNumberEdit.requestFocus();
			phoneNumberEdit.setTextColor(getResources().getColor(R.color.black));
		}

		// Runs last, so setting a saved phone number fires afterTextChanged and enables the submit
		// button when that number is not empty.
		loadSavedInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.log(TAG, " onSaveInstanceState");

		// Only the two flags are saved here; field text is kept through preferences instead.
		outState.putBoolean("EXTRA_PIN_REQUESTED", pinRequested);
		outState.putBoolean("EXTRA_INCORRECT_PIN_ENTERED", incorrectPinEntered);
	}



	private void loadSavedInfo() {

		Log.log(TAG, ": initInfo");

		// Each field falls back to an empty string when nothing was stored; the password is never
		// stored.
		phoneNumberEdit.setText(PreferencesController.getPreference(getActivity(), "DATA_PROV_PHONE_NUMBER", ""));
		usernameEdit.setText(PreferencesController.getPreference(getActivity(), "DATA_PROV_USERNAME", ""));
		deviceNameEdit.setText(PreferencesController.getPreference(getActivity(), "DATA_PROV_DEVICENAME", ""));
	}

	/**
	 * Every field is set to black, so the active field gets no colour highlight.
	 */
	private void resetTextColors() {
		deviceNameEdit.setTextColor(getResources().getColor(R.color.black));
		pinEdit.setTextColor(getResources().getColor(R.color.black));
		usernameEdit.setTextColor(getResources().getColor(R.color.black));
		passwordEdit.setTextColor(getResources().getColor(R.color.black));
		phoneNumberEdit.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Builds "version V (rR)" from the version name and the client revision, leaving out the
	 * revision part when it is null. It puts the app_phase string in bold in front when that
	 * string is not empty. Any Throwable is printed, so a failure here does not stop initViews.
	 */
	private void refreshVersion() {
		try {
			Log.log(TAG, ": refreshVersion");
			String version = ClientLicensingAbstract.getVersionName(getActivity());
			String revision = BeamApp.getClientSettings().revision;

			StringBuilder sb = new StringBuilder(40);
			sb.append("version ").append(version);
			if ( revision != null ) {
				sb.append(" (r").append(revision).append(')');
			}

			if ( versionText != null ) {
				// get phase
				String phase = getString(R.string.app_phase);
				if ( TextUtils.isEmpty(phase) ) {
					versionText.setText(sb.toString());
				} else {

					StyledTextBuilder tb = new StyledTextBuilder();
					tb.appendStyled(getActivity(), phase + " ",
							Typeface.BOLD);
					tb.append(sb.toString());

					versionText.setText(tb);
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Log.log("ProvisioningFragment : onClick : id = ", id);

		// Only the submit button is handled; other ids are ignored.
		switch (id) {
		case R.id.prov_submit_btn:
			onSubmit();
			break;
		}
	}

	private void onSubmit() {
		// Messages are joined with newlines. For example, an empty username and password in the
		// credential flow give the username message, a newline, then the password message.
		String errorMsg = "";
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String phoneNumber = phoneNumberEdit.getText().toString();
		String deviceName = deviceNameEdit.getText().toString();

		// Stored before any check, so even a rejected submit keeps the typed values for
		// loadSavedInfo.
		PreferencesController.setPreference(getActivity(), "DATA_PROV_PHONE_NUMBER", phoneNumber);
		PreferencesController.setPreference(getActivity(), "DATA_PROV_USERNAME", username);
		PreferencesController.setPreference(getActivity(), "DATA_PROV_DEVICENAME", deviceName);

		OblafenClient oblafenClient = DeviceController.getOblafenClient();
		if ( oblafenClient != null ) {
			oblafenClient.setDeviceName(deviceName);
		}

		if ( isPinProvisioning() )
		{
			// The visible row shows which PIN step is on screen: the PIN row means the code step,
			// otherwise it is the phone number step. A failed check does not return here; control
			// reaches the final check, which shows errorMsg.
			if ( pinRow.getVisibility() == View.VISIBLE ) {
				String pin = pinEdit.getText().toString();

				if ( TextUtils.isEmpty(pin) ) {
					if ( !TextUtils.isEmpty(errorMsg) ) {
						errorMsg += "\n";
					}
					errorMsg += getString(R.string.errormsg_pin);
				}

				if ( errorMsg.length() == 0 ) {
					submitOtp(pin);
					return;
				}
			} else if ( phoneNumberEdit.getVisibility() == View.VISIBLE ) {

				if ( TextUtils.isEmpty(phoneNumber) ) {
					if ( !TextUtils.isEmpty(errorMsg) ) {
						errorMsg += "\n";
					}
					errorMsg += getString(R.string.errormsg_phonenumber);
				}

				if ( errorMsg.length() == 0 ) {
					// consumer numbers are rejected with an error dialog
					if ( AppModeHelper.isConsumerNumber(phoneNumber) ) {
						Log.log("ProvisioningFragment : onSubmitClicked : isConsumerNumber=", phoneNumber);
						// show error dialog
						SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
								DialogFragment.exitAppArgs(getString(R.string.dialog_info),
										getString(R.string.v4b_consumer_error_msg)),
								true);

					} else {
						Log.log("ProvisioningFragment : onSubmitClicked : provUsingPhoneNumber=", phoneNumber);
						sendPhoneNumber(phoneNumber);
					}
					// Returns after the dialog or the number request, so the credential code below
					// is skipped.
					return;
				} else {
					Log.log("ProvisioningFragment : onSubmitClicked : showErrorMessage=", errorMsg);
				}
			}

		} else {
			if ( TextUtils.isEmpty(phoneNumber) ) {
				if ( !TextUtils.isEmpty(errorMsg) ) {
					errorMsg += "\n";
				}
				errorMsg += getString(R.string.errormsg_phonenumber);
			}

			if ( TextUtils.isEmpty(username) ) {
				if ( !TextUtils.isEmpty(errorMsg) ) {
					errorMsg += "\n";
				}
				errorMsg += getString(R.string.errormsg_username);
			}

			if ( TextUtils.isEmpty(password) ) {
				if ( !TextUtils.isEmpty(errorMsg) ) {
					errorMsg += "\n";
				}
				errorMsg += getString(R.string.errormsg_password);
			}
		}

		// Reached by the credential flow and by failed PIN-flow checks; an empty message means
		// every check passed.
		if ( TextUtils.isEmpty(errorMsg) ) {

			Intent intent = new Intent();
			try {
				// On success the activity result carries prov_started and the provisioning screen
				// is dismissed. If the call or the dismissal throws, the result is set to
				// RESULT_CANCELED and the activity finishes.
				BeamApp.getInstance().getServiceConnector().getImsSdk()
						.retryProvisioningWithCredentials(username, password, phoneNumber);
				intent.putExtra("prov_started", true);
				getActivity().setResult(Activity.RESULT_OK, intent);
				SplashScreenController.getInstance()
						.dismissScreen(ModalKey.PROVISIONING.name(), true);
			} catch (Exception e) {
				e.printStackTrace();
				getActivity().setResult(Activity.RESULT_CANCELED, intent);
				getActivity().finish();
			}

		} else {
			// Shows all the collected errors in one message.
			UIController.showMessage(getString(R.string.dialog_error), errorMsg);
		}
	}

	private void sendPhoneNumber(String phone)
	{
		OblafenClient oblafenClient = null;
		try {
			oblafenClient = DeviceController.getOblafenClient();
			if ( oblafenClient != null )
			{
				ProvisioningController pm = (ProvisioningController) oblafenClient.getService("ProvisioningManager");

				// keep only the last 10 digits
				if ( phone.length() > 10 ) {
					// Keeps the last ten characters. Example: "+1" followed by ten digits is 12
					// characters, so the first two are dropped; the "+1" prefix is passed
					// separately to supplySMSProvisioningNumber.
					phone = phone.substring(phone.length() - 10);
				}

				// Fewer than ten characters shows a toast and sends nothing, which leaves the
				// phone step on screen.
				if ( phone.length() < 10 ) {
					Toast.makeText(getContext(), getString(R.string.provisioning_minimum_phone), Toast.LENGTH_LONG).show();
				} else {
					Log.info(TAG, ": onSubmitClicked: phone=", phone);
					pm.supplySMSProvisioningNumber("+1", phone);
					// Set only after the request is made, so an exception leaves the screen in the
					// phone step.
					pinRequested = true;
					showActivateState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to PIN entry: only the PIN row stays visible, and the button and title text change
	 * to activation.
	 */
	private void showActivateState() {
		pinRow.setVisibility(View.VISIBLE);
		phoneNumberRow.setVisibility(View.GONE);
		deviceNameRow.setVisibility(View.GONE);
		passwordRow.setVisibility(View.GONE);
		usernameRow.setVisibility(View.GONE);
		submitButton.setText(getString(R.string.provisioning_activate));
		titleText.setText(getString(R.string.provisioning_signin_activate_title));
		pinEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// clear phone number field
		phoneNumberEdit.setText("");

		// show the incorrect pin notice again if it was shown before
		if ( incorrectPinEntered ) {
			// incorrectPinEntered is restored from the bundle, so the notice comes back after
			// recreation.
			pinIncorrectText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the keyboard for the touched field and records that field as active. Returning
		// false lets the field still handle the touch, for example to take focus.
		if ( v != null ) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		int id = v.getId();
		setActiveField(id);

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		// Only gaining focus changes the active field; losing focus is ignored.
		if ( hasFocus ) {
			setActiveField(id);
		}
	}

	/**
	 * Ids other than the four listed are ignored, so the device name field is never recorded as
	 * the active field.
	 */
	private void setActiveField(int id) {
		if ( id == R.id.prov_username_edit ) {
			focusedFieldId = id;
			resetTextColors();
			usernameEdit.setTextColor(getResources().getColor(R.color.black));
		} else if ( id == R.id.prov_password_edit ) {
			focusedFieldId = id;
			resetTextColors();
			passwordEdit.setTextColor(getResources().getColor(R.color.black));
		} else if ( id == R.id.prov_phonenumber_edit ) {
			focusedFieldId = id;
			resetTextColors();
			phoneNumberEdit.setTextColor(getResources().getColor(R.color.black));
		} else if ( id == R.id.prov_pin_edit ) {
			focusedFieldId = id;
			resetTextColors();
			pinEdit.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void submitOtp(String otp) {


		try {
			OblafenClient oblafenClient = DeviceController.getOblafenClient();
			if ( oblafenClient != null )
			{
				ProvisioningController pc = (ProvisioningController) oblafenClient.getService("ProvisioningManager");
				// A result of -1 marks the PIN as wrong and shows the notice while the PIN row
				// stays for another try. Any other result dismisses the screen, and if that fails
				// the activity is finished.
				int result = pc.supplySMSProvisioningOTP(otp);

				if ( result == -1 ) {
					incorrectPinEntered = true;
					pinIncorrectText.setVisibility(View.VISIBLE);
				} else {
					try {
						SplashScreenController.getInstance()
								.dismissScreen(ModalKey.PROVISIONING.name(), true);
					} catch (Exception e) {
						e.printStackTrace();
						getActivity().finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable body) {
		// Shared by the phone and PIN fields, so the button follows whichever field changed last.
		// Example: showActivateState clears the phone field, which disables the button until a PIN
		// digit is typed.
		if ( body.toString().length() > 0 ) {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.aa_gen_button_selector_red);
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.color.verizon_prov_disabled_button_background);
		}

	}
}
