/*
 * Shows the stack settings held by a bound service as a list, and writes edits back to that
 * service. onStart binds to OblafenService and onStop releases the binding. loadSettings and
 * saveSetting call the service through the Monitoring handle in the monitoring field, so the list
 * can only be built once that handle is set. loadSettings merges the service's settings with a
 * "Network Config" row, an auto-config URL row and, outside production, debug rows, then replaces
 * the list adapter. Row clicks are routed by key or value to a choice, edit or picker dialog whose
 * listener receives the row.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.views.serviceui.credentials.Credentials;
import aa.com.summit.beam.views.serviceui.credentials.SettingGroup;
import aa.com.summit.beam.views.serviceui.credentials.SettingGroupList;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.monitoring.Monitoring;
import com.meldevo.config.EnvironmentFlags;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

/**
 * Stack configuration activity
 */
public class ServiceSettingsActivity extends ListActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener {

	/**
	 * Display labels for the bitrate picker, which shows only these. Each position lines up with
	 * the same index in bitrateValues, e.g. index 2 is "128 kbps" and "128".
	 */
	public static final String[] bitrateLabels = {
		"0 (use default)", 
		"64 kbps", 
		"128 kbps", 
		"192 kbps", 
		"384 kbps",
	};

	/**
	 * Values for the bitrate picker, in the same order as bitrateLabels; "0" is the entry labelled
	 * as using the default.
	 */
	public static final String[] bitrateValues = {
		"0",
		"64",
		"128",
		"192",
		"384",
	};

	/**
	 * Shown and passed unchanged by the picker for any row whose current value reads true or
	 * false, in any letter case.
	 */
	private static final String[] booleanValues = {
		"true",
		"false",
	};

	/**
	 * Values for rows with choiceFlag 1, paired by index with binaryLabels.
	 */
	private static final String[] binaryValues = {
		"0",
		"1",
	};

	private static final String[] binaryLabels = {
		"0 - disabled", 
		"1 - enabled", 
	};

	/**
	 * Values for the codec.h264.rc row, paired by index with rateModeLabels.
	 */
	private static final String[] rateModes = {
		"abr",
		"crf",
	};

	private static final String[] rateModeLabels = {
		"Adaptive Bitrate (abr)",
		"Constant Rate (crf)",
	};

	/**
	 * Values for the MediaDialog.DTMF row, paired by index with dtmfModeLabels.
	 */
	private static final String[] dtmfModes = {
		"Default",
		"RFC4733",
		"INFO",
		"InBand",
	};

	private static final String[] dtmfModeLabels = {
		"Default",
		"RTP (RFC4733)",
		"SIP INFO",
		"In-Band",
	};

	/**
	 * Replaced by a new adapter each time loadSettings succeeds; row lookups in the click handlers
	 * and applyCredentials go through whichever adapter is current.
	 */
	SettingsRowAdapter adapter;
	private Button closeButton;
	Monitoring monitoring;
	/**
	 * Network names from the service; networkIndex picks the entry used by the user picker.
	 */
	List networkNames;
	/**
	 * Filled only when a stack config loaded; the auto-config row is added under the same
	 * condition.
	 */
	String[] autoconfigUrls;
	/**
	 * Forced into 0..networkNames.size()-1 by loadSettings.
	 */
	int networkIndex;
	/**
	 * Set by each successful saveSetting; restartServices checks it together with rcsEnabled.
	 */
	boolean valueChanged;
	SettingsServiceConnection serviceConnection;
	private StackConfig stackConfig;
	List settingItems;
	SettingGroup selectedGroup;
	SettingGroupList groupList;
	/**
	 * Set only by applyCredentials; while true, both the close button and the back key open the
	 * restart dialog instead of finishing.
	 */
	boolean needsRestart = false;
	/**
	 * Taken from the RCS_SERVICE_ENABLED entry in loadMergedSettings and false until then. No
	 * listed row carries that key, so while this is false every row click shows the access
	 * warning.
	 */
	boolean rcsEnabled = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_service_settings);
		// An empty adapter is installed at once so the list is valid before any settings exist;
		// loadSettings later swaps in a filled one.
		adapter = new SettingsRowAdapter(this, this, R.layout.aa_service_settings_row, new ArrayList(0));
		setListAdapter(adapter);

		// The loader task runs on its own thread, so onCreate does not wait for it.
		SettingsLoaderTask settingLoader = new SettingsLoaderTask(this);
		Thread settingThread = new Thread(settingLoader);
		settingThread.start();

		initViews();
	}

	private void initViews() {
		closeButton = (Button) findViewById(R.id.bottom_bar_close_button);
		closeButton.setOnClickListener(this);
	}

	/***** service binding operations *****/
	@Override
	public void onStart() {
		super.onStart();

		// bind with service 
		Intent intent = new Intent(getApplicationContext(), OblafenService.class);
		intent.setAction("com.oblafen.service.settings"); 

		// A fresh connection is made on every start. onStop unbinds it and clears the field, so a
		// repeated stop does not unbind twice.
		serviceConnection = new SettingsServiceConnection(this);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();

		if(serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	/**
	 * Turns the service's key/value map into rows of type 0 and sorts them with
	 * SettingItemComparator. A failed service call throws RemoteException, which loadSettings
	 * turns into a toast.
	 */
	private List loadMergedSettings() throws RemoteException {
		Map settings = monitoring.getAllSettings();

		int initialCapacity = settings.size();
		ArrayList items = new ArrayList(initialCapacity);

		// The map is used raw, so keys and values are cast to String here; an entry of another
		// type would throw ClassCastException.
		for(Map.Entry entry : (Set<Map.Entry>) settings.entrySet()) {
			SettingItem item = new SettingItem();
			item.type = 0;
			item.key = (String) entry.getKey();
			item.value = (String) entry.getValue();
			if("codec.h264.rc".equals(item.key)) {
				item.title = "Video bitrate mode";
			}

			Log.logMessage("ServiceSettingsActivity: loadMergedSettings: name: ", item.key, " has value : ", item.value != null);

			// the service enabled flag is not listed, it only sets rcsEnabled
			if (item.key.equals("RCS_SERVICE_ENABLED")) {
				rcsEnabled = item.value.equals("true");
				continue;
			}

			items.add(item);
		}

		// sort
		Collections.sort(items, new SettingItemComparator());
		return items;
	}

	/**
	 * Run in the Activity's UI thread
	 */
	final void loadSettings() {
		// A failed config load is only printed. stackConfig then keeps its earlier value (null on
		// a first load), and all config-dependent rows are skipped.
		try {
			stackConfig = NetworkConfigLoader.tryLoadConfig(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			settingItems = loadMergedSettings();
			if (EnvironmentFlags.production) {
				//we don't want any of the debug settings in production builds
				settingItems.clear();
			}
			//add the "Network config" section at the top
			SettingItem networkConfigItem = new SettingItem();
			networkConfigItem.key = "Network Config";
			// Inserted after any production clearing, so this row is always first in the list.
			settingItems.add(0, networkConfigItem);

			if(stackConfig != null) {
				// Remove the RCS_VIDEOSHARE_BITRATE from the list
				for(int i = settingItems.size()-1;i>=0;i--) {
					SettingItem item = (SettingItem) settingItems.get(i);
					if("RCS_VIDEOSHARE_BITRATE".equalsIgnoreCase(item.key)) {
						settingItems.remove(item);
					}
				}
				// load autoconfig system auto configure url
				autoconfigUrls = (String[]) stackConfig.autoconfigUrls.toArray(new String[0]);				
				SettingItem item;
				
				item = new SettingItem();
				item.key = "RCS Auto-config URL";
				item.value = monitoring.getSettingValue("RCSe.Autoconfig.URL");
				// A stored URL is kept only when it is one of the config's URLs; otherwise it is
				// treated as unset. For example, a stored "x" with config URLs [a, b] becomes null
				// here.
				if(item.value != null) {
					boolean exists = false;
					for(String url : autoconfigUrls) {
						if(item.value.equals(url)) {
							exists = true;
							break;
						}
					}
					if(!exists) {
						item.value = null;
					}
				}

				// An unset URL falls back to the first config URL and is written to the service,
				// so in the example above both the row and the service end with a. With no config
				// URLs the row keeps a null value.
				if(item.value == null) {
					Log.log("ServiceSettingActivity: loadSettings: autoconfigUrls=", autoconfigUrls.length);
					if(autoconfigUrls.length != 0) {
						item.value = autoconfigUrls[0];
						monitoring.setSetting("RCSe.Autoconfig.URL", item.value);
					}
				}
				settingItems.add(item);

				// Debug rows follow the auto-config row and are added only outside production and
				// only when a config loaded.
				if(!EnvironmentFlags.production) {
					addDebugSettings();
				}
			}

			networkNames = monitoring.getSettingKeys();
			networkIndex = monitoring.getNetworkConfig();
			// With three names, for example, a reported index of -1 or 5 becomes 0.
			if(networkIndex < 0 || networkIndex >= networkNames.size()) {
				networkIndex = 0;
			}
			adapter = new SettingsRowAdapter(
					this, 
					ServiceSettingsActivity.this, 
					R.layout.aa_service_settings_row, 
					settingItems);
			setListAdapter(adapter);

		} catch (RemoteException e) {
			e.printStackTrace();
			// On failure the previous adapter stays in place, so the list keeps what it showed
			// before.
			Toast.makeText(this, getString(R.string.service_settings_conn_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds three rows flagged choiceFlag 1, so each opens the 0/1 picker unless its value reads
	 * true or false. Each value is read from the service under its own key.
	 */
	private void addDebugSettings() throws RemoteException {
		SettingItem item;

		item = new SettingItem();
		item.key = "VerizonSPC.UseProd";
		item.title = "SPC use prod";
		item.choiceFlag = 1;
		item.summary = "Default: 0";
		item.value = monitoring.getSettingValue(item.key);
		settingItems.add(item);

		item = new SettingItem();
		item.key = "Client.ForceOttStack";
		item.title = "Force OTT mode";
		item.choiceFlag = 1;
		item.summary = "Default: 0";
		item.value = monitoring.getSettingValue(item.key);
		settingItems.add(item);

		item = new SettingItem();
		item.key = "Client.ForceVMAPinProv";
		item.title = "VMA PIN PROV";
		item.choiceFlag = 1;
		item.summary = "Default: 0";
		item.value = monitoring.getSettingValue(item.key);
		settingItems.add(item);
	}

	/**
	 * Writes the chosen credentials into the username, password, auth-user and transport rows and
	 * saves each one to the service. It then sets needsRestart and refreshes the list. Each row is
	 * found by setting the key on one probe item and asking the adapter for its position, so the
	 * probe's key must be set before each lookup.
	 */
	void applyCredentials(Credentials credentials) {
		SettingItem item;

		item = new SettingItem(); 
		item.key = "IMS_USERNAME";
		SettingItem itemCached = adapter.getItem(adapter.findPosition(item));
		itemCached.value = credentials.getImsUsername();
		saveSetting(itemCached);

		item.key = "IMS_PASSWORD";
		SettingItem passwordItem = adapter.getItem(adapter.findPosition(item));
		passwordItem.value = credentials.getImsPassword();
		item.key = "IMS_AUTH_USER";
		saveSetting(passwordItem);
		SettingItem authUserItem = adapter.getItem(adapter.findPosition(item));

		item.key = "SETTINGS_TRANSPORT_TYPE";
		itemCached = adapter.getItem(adapter.findPosition(item));
		itemCached.value = credentials.getTransport();
		saveSetting(itemCached);

		passwordItem.value = credentials.getImsPassword();
		authUserItem.value = credentials.getAuthUser();
		saveSetting(authUserItem);

		needsRestart = true;

		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns one label per user, via Credentials.toString, from the first group whose name
	 * matches networkName, and records that group in selectedGroup. With no match it returns an
	 * empty array and leaves selectedGroup unchanged.
	 */
	private String[] getCredentialLabels(String networkName) {
		boolean selected = false;
		int i, groupIndex = -1;
		// The loop stops at the first group whose name matches; with no match, groupIndex stays -1
		// and the picker is empty.
		for(i = 0; i < groupList.getNetworks().size() && !selected; i++) {
			if(groupList.getNetworks().get(i).equalsName(networkName)) {
				groupIndex = i;
				selected = true;
			}
		}

		String []credentialsLabels;
		if (groupIndex != -1){
			selectedGroup = groupList.getNetworks().get(groupIndex);
			Vector creds = groupList.getNetworks().get(groupIndex).getUsers();
			credentialsLabels = new String[creds.size()];
			for(i = 0; i < credentialsLabels.length; i++) {
				credentialsLabels[i] = ((Credentials)creds.get(i)).toString();
			}
		} else {
			credentialsLabels = new String[0];	
		}
		return credentialsLabels;
	}

	/**
	 * Does nothing until groupList is set. The labels come from the name at networkIndex, which
	 * relies on loadSettings having kept that index in range.
	 */
	private void showUserPicker(){
		if (groupList != null) {
		AlertDialog.Builder userBuilder = new AlertDialog.Builder(this);
		userBuilder.setTitle(getString(R.string.service_settings_sel_user));
		userBuilder.setItems(getCredentialLabels((String) networkNames.get(networkIndex)), new UserPickListener(this));
		AlertDialog alert = userBuilder.create();
		alert.show();
		}
	}

	/**
	 * Consumes every long press; only the IMS_USERNAME row opens the user picker.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if("IMS_USERNAME".equals(adapter.getItem(position).key))
			showUserPicker();
		return true;
	}

	/**
	 * Branches are tried in order and the first match wins. A SETTINGS_TRANSPORT_TYPE row whose
	 * value is "true" gets the boolean picker, and a choiceFlag 1 row holding "false" gets
	 * true/false rather than 0/1. IMS_USERNAME reaches the text editor before any value-based
	 * test.
	 */
	@Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
		SettingItem item = adapter.getItem(position);
		if (!rcsEnabled && !item.key.equals("RCS_SERVICE_ENABLED")) {
			showAccessWarning();
		} else if("Network Config".equals(item.key)) {
			showNetworkPicker();
		} else if (item.key.equals("IMS_USERNAME")){
			showEditDialog(parent, position, item);
		}else if("RCS Auto-config URL".equals(item.key)) {
			showAutoconfigPicker(item);

		} else if("RCS_VIDEOSHARE_BITRATE".equals(item.key)) {
			showBitratePicker(item);

		} else if("codec.h264.rc".equals(item.key)) {
			showChoiceDialog(item, rateModes, rateModeLabels);

		} else if(item.key.equals("MediaDialog.DTMF")) {
			showChoiceDialog(item, dtmfModes, dtmfModeLabels);

		} else if(item.value != null &&
				(item.value.equalsIgnoreCase("true") || item.value.equalsIgnoreCase("false"))) 
		{
			showChoiceDialog(item, booleanValues, booleanValues);
		} else if (item.key.equals("SETTINGS_TRANSPORT_TYPE")) {   
			showChoiceDialog(item, SettingsStore.transportTypes, SettingsStore.transportTypes);
		}else if(item.choiceFlag == 1) {
			showChoiceDialog(item, binaryValues, binaryLabels);

		} else {
			showEditDialog(parent, position, item);
		}
	}

	/**
	 * Shows the labels but hands the values and the row to ChoiceListener, so both arrays must
	 * share one order. The title is the store's description for the key, or the row's display name
	 * if there is none.
	 */
	private void showChoiceDialog(SettingItem item, String[] values, String[] labels) {
		AlertDialog.Builder rateBuilder = new AlertDialog.Builder(this);
		String title = SettingsStore.getDescription(item.key);
		if(title == null)	title = item.getDisplayName();
		rateBuilder.setTitle(title);
		rateBuilder.setItems(labels, 
				new ChoiceListener(this, item, values) );
		AlertDialog rateAlert = rateBuilder.create();
		rateAlert.show();
	}

	/**
	 * Opens a text field prefilled with the current value. OK passes the field, row and position
	 * to EditSaveListener; cancel goes to EditCancelListener.
	 */
	private void showEditDialog(ListView lv, final int position, final SettingItem item) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(item.key);

		// set up dialogue message & input
		final EditText textInput = new EditText(this);
		textInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		textInput.setText(item.value);
		b.setView(textInput);

		// Any failure fetching the help text, including a null monitoring handle, is printed, and
		// the dialog still opens without a message.
		try {
			String msgStr = monitoring.getLookupValue(item.key);
			if (msgStr != null) {
				b.setMessage(msgStr);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} 

		// set ok button
		b.setPositiveButton(getString(R.string.dialog_ok), new EditSaveListener(this, textInput, item, position));
		// set cancel button
		b.setNegativeButton(getString(R.string.dialog_cancel), new EditCancelListener(this));
		b.show();

	}
	/*
	 * warning displayed when the RCS service is disabled (i.e. rcsEnabled == false)
	 */
	private void showAccessWarning() {
		String msg, title, ok;
		msg = getString(R.string.service_settings_access_warning);
		// The warning string is a format pattern, filled with the app name.
		msg = String.format(msg, getString(R.string.app_name));
		title = getString(R.string.dialog_info);
		ok = getString(R.string.dialog_ok);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this); 
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setCancelable(true);
		alertBuilder.setPositiveButton(ok, new AccessWarningListener(this));

		AlertDialog help = alertBuilder.create();
		help.show();
	}

	/**
	 * Sends one row to the service and sets valueChanged. On RemoteException this call leaves the
	 * flag alone and shows a long toast, while the row object keeps its new value.
	 */
	void saveSetting(SettingItem item) {
		try {
			monitoring.setSetting(item.key, item.value);
			valueChanged = true;
			// mirror the forced VMA PIN provisioning flag into the app preferences
			if ("Client.ForceVMAPinProv".equalsIgnoreCase(item.key)) {
				// Stores true only for exactly "1"; any other value, including null, stores false.
				PreferencesController.setPreference(this, "IS_VMA_PROV_PIN_FORCED", "1".equals(item.value));
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
		}
	}

	private void showAutoconfigPicker(SettingItem item) {
		AlertDialog.Builder autoconfBuilder = new AlertDialog.Builder(this);
		autoconfBuilder.setTitle(getString(R.string.service_settings_sel_autoconf));
		// autoconfigUrls is filled under the same condition that adds the auto-config row, so the
		// picker has a list whenever that row is shown.
		autoconfBuilder.setItems(autoconfigUrls, new AutoconfigPickListener(this, item));
		AlertDialog alert = autoconfBuilder.create();
		alert.show();
	}

	private void showNetworkPicker(){
		AlertDialog.Builder networkBuilder = new AlertDialog.Builder(this);
		networkBuilder.setTitle(getString(R.string.service_settings_sel_network));
		networkBuilder.setItems((String[])(networkNames.toArray(new String[0])), new NetworkPickListener(this));
		AlertDialog alert=	networkBuilder.create();
		alert.show();
	}

	private void showBitratePicker(SettingItem item) {
		AlertDialog.Builder bitrateBuilder = new AlertDialog.Builder(this);
		bitrateBuilder.setTitle(getString(R.string.service_settings_sel_network));
		bitrateBuilder.setItems(
				bitrateLabels, 
				new BitratePickListener(this, item) );
		AlertDialog alert = bitrateBuilder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// Follows the same rule as the back key: the restart dialog when needsRestart is set,
		// otherwise finish.
		if(v.getId() == R.id.bottom_bar_close_button) {
			if (needsRestart) {
				showRestartDialog();
			} else {
				finish();
			}

		}
	}

	/**
	 * Asks for up to 500 running services and kills the process of each one whose process name
	 * matches. A process hosting several services therefore gets killProcess once per entry.
	 */
	void killServiceProcess(String processName) {
		ActivityManager mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List services = mActivityManager.getRunningServices(500);
		Iterator i = services.iterator();
		while(i.hasNext()) {
			ActivityManager.RunningServiceInfo si = (ActivityManager.RunningServiceInfo) (i.next());
			Log.logMessage("Running service: pid=", si.pid, ", name=", si.process);
			if(si.process.equals(processName)) {
				android.os.Process.killProcess(si.pid);
			}
		}
	}

	private void showRestartDialog() {
		AlertDialog.Builder networkBuilder = new AlertDialog.Builder(this);
		networkBuilder.setTitle(getString(R.string.service_settings_restart_serv));
		networkBuilder.setMessage(getString(R.string.service_settings_need_restart));
		// Confirming goes to RestartConfirmListener; cancel goes to RestartCancelListener.
		networkBuilder.setPositiveButton(getString(R.string.service_settings_restart), new RestartConfirmListener(this));
		networkBuilder.setNegativeButton(getString(R.string.dialog_cancel), new RestartCancelListener(this));
		networkBuilder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Drops the binding first. If rcsEnabled, it kills the service process and starts the service
	 * with SIGN_IN; otherwise it starts it with SIGN_OUT. The screen then closes.
	 */
	final void restartServices() {
		Log.logMessage("ServiceSettingsActivity: restartServices: ", rcsEnabled);
		// workaround: restart the client
		if(valueChanged && rcsEnabled) {
			// Runs only when something was saved and the service is enabled; the result is ignored
			// and any error is printed.
			try {
				monitoring.isRegistered();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// service is restarted, release the binding
		if(serviceConnection != null) {
			// Unbinding is wrapped because the binding may already be gone. The field is cleared
			// only on success, so onStop may try to unbind again.
			try {
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch(Throwable e) {
				// can be already terminate
				e.printStackTrace();
			}
		}

		// try restart service

		Intent intent = new Intent(getApplicationContext(), OblafenService.class);
		if (rcsEnabled) {
			killServiceProcess(BeamApp.getServiceProcessName(this));
			intent.setAction("com.oblafen.service.SIGN_IN");
		} else {
			intent.setAction("com.oblafen.service.SIGN_OUT");
		}
		startService(intent);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key follows the close button (restart dialog or finish) and is always consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (needsRestart) {
				showRestartDialog();
			} else {
				finish();
			}
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to normal handling.
		return false;
	}
}
