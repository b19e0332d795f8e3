/*
 * Screen for controlling the background service. It shows version, OpenMax and product info from
 * the stack config, binds to the service with the settings action between onStart and onStop, and
 * shows the state and RCS settings read through serviceApi. The buttons send start or stop intents
 * to the service, sign out on a worker thread, or open the settings screens. Roaming checkbox
 * changes ask for confirmation in dialogs, and enable checkbox changes post a runnable to the
 * handler. The loading dialog opened in onCreate stays up until refreshRcsState runs with a
 * non-null serviceApi.
 */
package aa.com.summit.beam.views.serviceui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblafen.service.OblafenService;
import com.oblafen.service.monitoring.Monitoring;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.List;
import java.util.Map;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

public class ServiceControlActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Created while the activity is being built, so posted runnables run on that thread after the
	 * current callback returns.
	 */
	final Handler handler = new Handler();

	CheckBox rcsCheckBox = null;
	CheckBox roamingCheckBox = null;
	/**
	 * The last RCS_SERVICE_ENABLED value read. onCheckedChanged compares against it to tell a user
	 * change from the box being set to match the stored value.
	 */
	private String rcsEnabledValue = null;
	/**
	 * Set while refreshRcsState sets the roaming box, so that programmatic setChecked calls do not
	 * open dialogs.
	 */
	private boolean suppressCheckEvents = false;
	private MonitorServiceConnection monitorConnection;
	RefreshTimerTask refreshTimer;
	Monitoring serviceApi;
	private TextView statusText;
	private TextView productName;

	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_service_control);

		// Button handlers.
		findViewById(R.id.start_button).setOnClickListener(this);
		findViewById(R.id.stop_button).setOnClickListener(this);
		findViewById(R.id.kill_button).setOnClickListener(this);
		findViewById(R.id.settings_btn).setOnClickListener(this);
		findViewById(R.id.debug_settings_btn).setOnClickListener(this);

		// These stay disabled until refreshRcsState reads the enabled setting; the debug button is
		// left out.
		findViewById(R.id.start_button).setEnabled(false);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.kill_button).setEnabled(false);
		findViewById(R.id.settings_btn).setEnabled(false);
		
		productName = (TextView)findViewById(R.id.product_name);

		// Check boxes.
		rcsCheckBox = (CheckBox) findViewById(R.id.rcs_chk_box);
		rcsCheckBox.setOnCheckedChangeListener(this);

		roamingCheckBox = (CheckBox) findViewById(R.id.roaming_chk_box);
		roamingCheckBox.setOnCheckedChangeListener(this);

		String rcs = getString(R.string.app_name);
		String rcsEnableText = getString(R.string.service_control_enable_rcs);
		String roamingEnableText = getString(R.string.service_control_enable_rcs_roaming);

		// The app name fills the format argument of both labels.
		rcsCheckBox.setText(String.format(rcsEnableText, rcs));
		roamingCheckBox.setText(String.format(roamingEnableText, rcs));

		// Status text view.
		statusText = (TextView) findViewById(R.id.service_status);

		updateInfoViews();

		// A non-cancellable dialog that blocks the screen until refreshRcsState cancels it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		
		
	}

	public static StackConfig loadSettings(Context context) {
		return NetworkConfigLoader.tryLoadConfig(context);
	}

	private void updateInfoViews() {

		// Throwable is caught so that a failed lookup or a missing view does not stop onCreate.
		try {

			String productName2 = null;
			boolean showDebugMenu = false;
			boolean openMax = false;
			String versionTag = null;
			// If the config fails to load, the defaults apply: no tag, OpenMax off, the product
			// name unchanged and the debug button hidden.
			try {
				StackConfig config = loadSettings(this);
				versionTag = config.versionTag;
				openMax = config.openMax;
				productName2 = config.productName;
				showDebugMenu = config.showDebugMenu;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String versionName = ClientLicensingAbstract.getVersionName(this);

			final TextView version = (TextView) findViewById(R.id.version_number);

			final TextView openMaxInfo = (TextView) findViewById(R.id.open_max_text);

			if (openMax) {
				openMaxInfo.setText("OpenMax On");
			} else {
				openMaxInfo.setText("OpenMax Off");
			}

			// For example, versionName "2.1" and tag "345" give "version 2.1 (r345)".
			if (versionTag != null) {
				version.setText("version " + versionName + " (r" + versionTag + ")");
			} else {
				version.setText("version " + versionName);
			}

			if (productName2 != null) {
				productName.setText(productName2);
			}
			int debugVisibility = showDebugMenu ? View.VISIBLE : View.GONE;
			View debugButton = findViewById(R.id.debug_settings_btn);
			IdentityUtils.setVisibility(debugButton, debugVisibility);

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		Log.logMessage("ServiceControllActivity:onStart");
		super.onStart();

		// Binding here pairs with the unbind in onStop.
		bindMonitoringService();
		try {
			// While serviceApi is still null, this only shows "Status: unknown".
			refreshStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			refreshStatus();
			// If serviceApi is null this returns without reading anything, so the loading dialog
			// stays up.
			refreshRcsState();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		Log.logMessage("ServiceControllActivity:onStop");
		super.onStop();
		unbindMonitoringService();
	}

	final void unbindMonitoringService() {
		if (monitorConnection != null) {
			try {
				Log.logMessage("ServiceControlActivity: unbindMonitoringService");
				unbindService(monitorConnection);
				// The field is cleared so that a later call skips unbinding. Exceptions, such as
				// unbinding a service that is not bound, are only printed.
				monitorConnection = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The timer is cancelled even when there was no connection.
		cancelRefreshTimer();
	}

	private void bindMonitoringService() {
		Intent intent = new Intent(this.getApplicationContext(), OblafenService.class);
		intent.setAction("com.oblafen.service.settings");
		monitorConnection = new MonitorServiceConnection(this);
		bindService(intent, monitorConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Start RCS service.
	 */
	public void startRcsService() {
		Log.logMessage("ServiceControllActivity:start");

		Intent intent = new Intent(this.getApplicationContext(), OblafenService.class);

		// Start and stop go through the same service: SIGN_IN here, SIGN_OUT from the stop button.
		intent.setAction("com.oblafen.service.SIGN_IN");
		this.startService(intent);

	}

	/**
	 * Kill the running service process identified by its name.
	 */
	void killProcessNamed(String name) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 500 running services and kills every one whose process name equals name.
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(500);
		for (ActivityManager.RunningServiceInfo service : services) {
			Log.logMessage("Running service: pid=", service.pid, ", name=", service.process);
			if (service.process.equals(name)) {
				Process.killProcess(service.pid);
			}
		}
	}

	/**
	 * Sign out from RCS.
	 */
	public void signOut() {
		// The new dialog replaces whatever progressDialog held, and SignOutRunnable runs off the
		// UI thread so this dialog stays responsive.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage( getString(R.string.service_control_signing_out) );			
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new SignOutRunnable(this)).start();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.start_button) {
			startRcsService();
		} else if (id == R.id.stop_button) {
			Intent stopService = new Intent(this.getApplicationContext(), OblafenService.class);
			stopService.setAction("com.oblafen.service.SIGN_OUT");
			this.startService(stopService);
		} else if (id == R.id.kill_button) {
			signOut();
		} else if (id == R.id.settings_btn) {
			Intent startServiceSettings = new Intent(this, ServiceSettingsActivity.class);
			startActivity(startServiceSettings);
		} else if (id == R.id.debug_settings_btn) {
			Intent startServiceSettings = new Intent(this, SettingsDebugActivity.class);
			startActivity(startServiceSettings);
		}
	}

	final void refreshRcsState() throws RemoteException {
		if (serviceApi != null) {
			boolean enabled = false;
			// Closes whichever dialog progressDialog holds, either the loading one from onCreate
			// or the signing-out one.
			progressDialog.cancel();
			Map<String, String> settings = serviceApi.getAllSettings();
			rcsEnabledValue = settings.get("RCS_SERVICE_ENABLED");
			// Only the exact string "true" counts, so a null or missing setting disables the
			// controls.
			enabled = "true".equals(rcsEnabledValue) ? true : false;
			// This fires onCheckedChanged, but rcsEnabledValue is already updated, so the test
			// there becomes !enabled == enabled, which is false, and nothing is posted.
			rcsCheckBox.setChecked(enabled);
			findViewById(R.id.start_button).setEnabled(enabled);
			findViewById(R.id.stop_button).setEnabled(enabled);
			findViewById(R.id.kill_button).setEnabled(enabled);
			findViewById(R.id.settings_btn).setEnabled(enabled);

			String allowRoamingString = serviceApi.getSettingValue("ALLOW_RCS_IN_ROAMING");
			String allowRoamingAlwaysString = serviceApi
					.getSettingValue("ALLOW_RCS_IN_ROAMING_ALWAYS"); 
			suppressCheckEvents = true;
			// The box is checked if either roaming setting is "true".
			if ("true".equals(allowRoamingString) || "true".equals(allowRoamingAlwaysString)) {
				roamingCheckBox.setChecked(true);
			} else {
				roamingCheckBox.setChecked(false);
			}
			suppressCheckEvents = false;
			return;
		}
		return;
	}

	final void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel(); // Cancel the update timer
			refreshTimer = null;
		}
	}

	/**
	 * Refresh the status message.
	 */
	final void refreshStatus() throws RemoteException {
		// Without a connection, the text shows an unknown status in white.
		if (serviceApi == null) {
			statusText.setText("Status: unknown");
			statusText.setTextColor((getResources().getColor(R.color.white)));
			return;
		}

		int state;
		int faultId;
		String faultInfo;

		state = serviceApi.getServiceState();
		faultId = serviceApi.getFaultId();
		faultInfo = serviceApi.getFaultInfo();

		statusText.setTextColor((getResources().getColor(R.color.white)));
		// Check for a fault.
		if (faultId > 0) {
			statusText.setText( statusMessage(faultId, faultInfo) );
			return;
		}

		// Check state.
		switch (state) {
		case -1:
			statusText.setText("Status: stopped");
			break;
		case 0:
			statusText.setText("Status: initial");
			break;
		case 1:
			statusText.setText("Status: starting up");
			break;
		case 2:
			statusText.setText("Status: provisioning");
			break;
		case 3:
			statusText.setText("Status: registering");
			break;
		case 4:
			statusText.setText("Status: signed in");
			statusText.setTextColor((getResources().getColor(R.color.text_profile_title)));
			break;
		}
	}

	/**
	 * Return the status message for the specified fault id.
	 * 
	 * @param faultId
	 *            The fault id.
	 * @param faultInfo
	 *            The additional fault info message.
	 * @return The status message.
	 */
	private String statusMessage(int faultId, String faultInfo) {
		String status;

		switch (faultId) {
		case -1:
			status = null;
			break;
		case 1:
			status = "(" + faultId + ") Invalid version";
			break;
		case 2:
			status = "(" + faultId + ") Failed to check version";
			break;
		case 3:
			status = "(" + faultId + ") Failed to fetch settings";
			break;
		case 4:
			status = "(" + faultId + ") Missing credentials (check username/password)";
			break;
		case 5:
			status = "(" + faultId + ") Failed to sign in";
			break;
		case 10:
			status = "(" + faultId + ") RCS-e service is disabled.";
			break;
		default:
			// Use the additional fault info message.
			status = "(" + faultId + ") " + faultInfo;
			break;
		}

		return status;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Log.logMessage("ServiceControlactivity: onCheckedChanged: ", isChecked);
		// Roaming check box.
		if (button == roamingCheckBox && !suppressCheckEvents) {
			if (roamingCheckBox.isChecked()) {
				showRoamingAllowDialog();
			} else {
				try {
					serviceApi.setRoamingAllowed(false, false);

					if (serviceApi.getServiceState() == 4) {
						showRoamingSignOutDialog();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					UIController.showDialog(this, "Error", "Failed to connect to service", true);
				}
			}
		}
		// Enable check box.
		if (button == rcsCheckBox) {
			// True when the new state differs from the stored value. For example, with "true"
			// stored and the box unchecked, !true == false holds; with null stored and the box
			// checked, !false == true holds.
			if (!"true".equals(rcsEnabledValue) == isChecked) {
				// Posted rather than run directly, so the work happens after this listener
				// returns.
				handler.post(new CheckChangedRunnable(this));
			}
		}
	}

	/**
	 * Show restart dialog.
	 */
	final void showRestartDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Restart Service");
		alertDialog.setMessage("The service has to be restarted in order for changes to take effect");
		alertDialog.setPositiveButton("Restart", new RestartPositiveListener(this));
		alertDialog.setNegativeButton("Cancel", new RestartNegativeListener(this));
		alertDialog.show();
	}

	private void showRoamingSignOutDialog() {
		// The dialog appears only while the device is roaming; otherwise nothing happens.
		boolean isRoaming = NetworkAccessHelper.readRoaming(getApplicationContext());
		if (isRoaming) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog
					.setMessage("You are currently roaming and will be signed out of the RCS-E service. Sign out?");
			alertDialog.setPositiveButton("Sign out", new SignOutPositiveListener(this));
			alertDialog.setNegativeButton("Back", new SignOutBackListener(this));
			alertDialog.show();
		}
	}

	private void showRoamingAllowDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog
				.setMessage("Allowing RCS-e service while roaming may cause additional charges. Are you sure you want to allow this?");
		alertDialog.setPositiveButton("Allow", new AllowRoamingPositiveListener(this));
		alertDialog.setNegativeButton("No", new AllowRoamingNegativeListener(this));
		alertDialog.show();

	}

}
