/*
 * Debug preference screen whose entries each trigger an action. It starts or stops logging and
 * packet capture through OblafenService intents, flags provisioning data for reset, opens a screen
 * for sending debug info and offers a simulated crash. It binds to OblafenService on start and
 * drops the binding on stop. togglePcap writes through the Monitoring handle in monitoring.
 */
package aa.com.summit.beam.views.serviceui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.oblafen.service.logging.PackageUtils;
import com.oblafen.service.monitoring.Monitoring;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

/**
 * Debugging preferences
 */
public class SettingsDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener 
	,Preference.OnPreferenceClickListener{

	String tag = "SettingsDebugActivity";
	
	/** called when the activity is first created.
    */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.aa_preferences_debug);

		// Each key must exist in the preference XML: findPreference returns null for an unknown
		// key, and the listener call would then throw.
		Preference button = findPreference("USER_PREF_TOGGLE_LOGGING_KEY");
		button.setOnPreferenceClickListener(this);
		
		button = findPreference("SETTING_SEND_DEBUG_INFO_KEY");
		button.setOnPreferenceClickListener(this);

		button = findPreference("USER_PREF_TOGGLE_PCAP_KEY");
		button.setOnPreferenceClickListener(this);

		button = findPreference("SETTING_CLEAR_ACS_DATA");
		button.setOnPreferenceClickListener(this);

		button = findPreference("SETTING_CLEAR_VERIZON_PROVISIONING");
		button.setOnPreferenceClickListener(this);
		
		getPreferenceScreen().removePreference(findPreference("SETTING_CLEAR_VERIZON_PROVISIONING"));
		
		button = findPreference("SETTING_DEBUG_CRASH");
		button.setOnPreferenceClickListener(this);
	}

	/***** service binding operations *****/
	DebugServiceConnection serviceConnection;
	Monitoring monitoring;

	@Override
	public void onStart() {
		Log.log(tag, ": onStart");
		super.onStart();

		// bind with service 

		Intent intent = new Intent(this, OblafenService.class);
		intent.setAction("com.oblafen.service.settings");

		serviceConnection = new DebugServiceConnection(this);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the field keeps a repeated stop from unbinding twice.
		if(serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// nothing atm
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("USER_PREF_TOGGLE_LOGGING_KEY")) {
			toggleLogging();
		}else if(preference.getKey().equals("USER_PREF_TOGGLE_PCAP_KEY")) {
			togglePcap();
		}else if(preference.getKey().equals("SETTING_SEND_DEBUG_INFO_KEY")) {
			submitDebugInfo();

		}else if(preference.getKey().equals("SETTING_CLEAR_ACS_DATA")) {
			clearAcsData();
		} else if (preference.getKey().equals("SETTING_CLEAR_VERIZON_PROVISIONING")) {
			openProvisioningManagement();
		} else if (preference.getKey().equals("SETTING_DEBUG_CRASH")) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("Click on Crash to simulate a crash of the application. This is used to verify the crash info collection.");
			b.setPositiveButton("Crash", new CrashConfirmListener(this));
			b.setNegativeButton("Cancel", new CrashCancelListener(this));
			b.create().show();
		}

		return false;
	}

	

	/**
	 * Only sets a hidden preference flag; the toast says the reset takes place on the next client
	 * restart. If setting the flag throws, the error is printed and no toast is shown.
	 */
	private void clearAcsData() {
		try {
			PreferencesController.setPreference(this, "HIDDEN_CLEAR_PROV_DATA", true);

			Toast t = Toast.makeText(this, "Prov data will be reset on next restart of the client", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void openProvisioningManagement() {
		Intent intent = new Intent(this, EndPointManagementActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Reads the stored boolean for this key (false when absent) and sends START_LOGS to
	 * OblafenService when it is true, STOP_LOGS otherwise. The same value is then committed back
	 * under the key.
	 */
	private void toggleLogging() {
		Log.log(tag, ": toggleLogging");

		// get last set pref
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lastSetting = prefs.getBoolean("USER_PREF_TOGGLE_LOGGING_KEY", false);
		
		Intent intent = new Intent(this, OblafenService.class);
		if(true == lastSetting) {
			intent.setAction("com.meldevo.logger.START_LOGS");
		} else {
			intent.setAction("com.meldevo.logger.STOP_LOGS");
		}	
		startService(intent);

		// save setting to prefs
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("USER_PREF_TOGGLE_LOGGING_KEY", lastSetting);
		editor.commit();
	}

	/**
	 * Follows the toggleLogging pattern, but first writes "true" or "false" to the service setting
	 * oblafen_record_pcap_trace. A failed write is printed and the intent is still sent.
	 */
	private void togglePcap() {
		Log.log(tag, ": togglePCap");

		// get last set pref
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lastSetting = prefs.getBoolean("USER_PREF_TOGGLE_PCAP_KEY", false);
		
		Intent intent = new Intent(this, OblafenService.class);
		if(true == lastSetting) {
			try {
				monitoring.setSetting("oblafen_record_pcap_trace", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setAction("com.meldevo.logger.START_PCAP");
		} else {
			try {
				monitoring.setSetting("oblafen_record_pcap_trace", "false");
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setAction("com.meldevo.logger.STOP_PCAP");
		}
		startService(intent);

		// save setting to prefs
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("USER_PREF_TOGGLE_PCAP_KEY", lastSetting);
		editor.commit();
	}

	private void submitDebugInfo() { 
		// The app's version name fills both text arguments of the send screen. The log recipient
		// comes from the stack config when one loads.
		String debugInfo = PackageUtils.getVersionName(this, this.getPackageName());
		StackConfig config = null;
		try {
			config = NetworkConfigLoader.tryLoadConfig(this);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when loading fails; without a config the send screen opens without it.
			SubmitLogCatActivity.start(this, debugInfo, debugInfo, config != null ? config.logRecipient : null);
		}
	}
}
