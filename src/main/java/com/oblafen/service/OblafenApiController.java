/*
 * Singleton controller that drives the service through three phases (startup, provisioning,
 * registration), each run as a task on its own thread that reports back through the callback
 * methods here. Success in one phase starts the next: startup leads to provisioning, provisioning
 * to sign-in, and sign-in to state 4 with presence, probe and stored client configs. serviceState
 * follows the phases (1, 2, 3, 4) and listeners hear each change; each phase keeps its own fault
 * id and info, which listeners also receive on failure. initialize must run before getInstance
 * returns anything. Battery, roaming, SIM, data-connection and native-client events can sign out
 * or restart phases.
 */
package com.oblafen.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.ListenerManager;
import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.listeners.VersionCheckTask;
import com.oblafen.service.probe.ProbeController;
import com.oblafen.service.startup.RegistrationCallback;
import com.oblafen.service.startup.ProvisioningCredentials;
import com.oblafen.service.startup.ProvisioningTask;
import com.oblafen.service.startup.RegistrationTask;
import com.oblafen.service.startup.StartupCallback;
import com.oblafen.service.startup.StartupTask;
import com.meldevo.media.WaveAudio;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenImsSDK;
import oblafen.OblafenImsSDKListener;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.utils.ClientVersion;

public class OblafenApiController implements RegistrationCallback, com.oblafen.service.startup.ProvisioningCallback,
		StartupCallback, OblafenImsSDK, ProvisioningCallback {

	/**
	 * Set only by initialize and cleared by terminate or releaseInstance; getInstance returns null
	 * before initialization and after either.
	 */
	private static OblafenApiController instance;

	/**
	 * Kept from startStartupSequence so onDataConnectionAvailable can restart startup with the
	 * same registry and retry flag.
	 */
	private ListenerRegistry callback;
	private final OblafenService service;
	private Context context;

	/**
	 * Guarded by this object's monitor; notifications loop over the copy from getListeners, so a
	 * listener may add or remove listeners during a callback.
	 */
	private final ArrayList<OblafenServiceCallback> listeners = new ArrayList<OblafenServiceCallback>(3);

	/**
	 * 0 until startup begins, then 1 during startup, 2 during provisioning, 3 during registration
	 * and 4 once registered. retryStartup and onDataConnectionAvailable reset it to 0 directly,
	 * without notifying listeners.
	 */
	private int serviceState = 0;

	private boolean startupSucceeded;
	private int startupFaultId;
	private String startupFaultInfo;

	private boolean provisioned;
	private int provisioningFaultId;
	private String provisioningFaultInfo;
	private String provisioningErrorTitle;
	private String provisioningErrorDetail;
	private int provisioningDebugErrorCode;

	private boolean registered;
	/**
	 * Once true, startSignInSequence starts no more registration tasks; nothing in this class sets
	 * it back to false.
	 */
	private boolean disabled;
	/**
	 * Set when a battery or roaming event forced a sign-out; registerIfRequired acts only while it
	 * is true, and a successful registration clears it.
	 */
	private boolean registrationBlocked;
	/**
	 * Becomes true on the first successful registration and is not reset anywhere in this class.
	 */
	private boolean serviceReady;

	private int registrationFaultId;
	private String registrationFaultInfo;
	private int registrationDebugErrorCode;
	private int registrationSipErrorCode;
	private String registrationWarning;	
	/**
	 * SIM serial read at registration success; onSimStateChanged compares the current serial
	 * against it.
	 */
	private String registeredSimSerial;

	private ProbeController probe;

	private final BatteryMonitor batteryMonitor;

	private StackConfig config;
	private NetworkConfig activeNetwork;
	private VersionCheckTask versionCheckTask;

	private StartupTask startupTask;
	private ProvisioningTask provisioningTask;
	private RegistrationTask registrationTask;
	private boolean autoRetry;

	/**
	 * Releases any earlier instance, builds a new one and loads its stack config, then resets the
	 * client session and subscribes the new instance to provisioning events. On IOException the
	 * new instance is left in place with startup fault 13 recorded, and the exception is rethrown,
	 * so callers can still read the fault through getInstance.
	 */
	public static void initialize(Context context, Handler handler, OblafenService service, BatteryMonitor batteryMonitor) throws IOException {
		Log.logMessage("OblafenApiController: init");
		try {
			// Releasing first cancels the old instance's startup task before the reference is
			// replaced.
			releaseInstance();
			instance = new OblafenApiController(context, handler, service, batteryMonitor);
			instance.config = NetworkConfigLoader.loadConfig(context);
 
			SettingsStore.init(context);
			// Mode 0 is Context.MODE_PRIVATE.
			String pathThumbs = context.getDir("thumbs", 0).getAbsolutePath() + "/";
			Log.log("pathThumbs = ", pathThumbs);
			// Any previous session is shut down before a fresh one is bound to this context.
			ClientSession.shutdown();
			ClientSession.initialize(context);
			ClientSession.getInstance().setAvatarThumbFolder(pathThumbs);
			ClientSession.getInstance().getEventListener().addProvisioningListener(OblafenApiController.getInstance());
		} catch (IOException e) {
			e.printStackTrace();
			instance.startupFaultId = 13;
			instance.startupFaultInfo = "Failed to read config";
			throw e;
		}
	}

	public static OblafenApiController getInstance() {
		return instance;
	}

	private OblafenApiController(Context context, Handler handler, OblafenService service, BatteryMonitor batteryMonitor) {
		this.service = service;
		this.context = context;
		this.batteryMonitor = batteryMonitor;
	}

	/**
	 * Only the startup task is cancelled here; signOut2 is what also stops provisioning,
	 * registration, the probe and the client.
	 */
	private void clearContext() {
		context = null;
		cancelStartupTask();
	}

	/**
	 * Null and already-present listeners are ignored, so each listener is notified once per event.
	 */
	public synchronized void addListener(OblafenServiceCallback listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(OblafenServiceCallback listener) {
		listeners.remove(listener);
	}

	private synchronized OblafenServiceCallback[] getListeners() {
		return listeners.toArray(new OblafenServiceCallback[listeners.size()]);
	}

	/**
	 * True from the moment a startup is launched (state leaves 0) until the instance is dropped or
	 * the state is reset to 0.
	 */
	public static boolean isRunning() {
		return instance != null && instance.serviceState != 0;
	}

	/**
	 * Unlike releaseInstance, this performs a full sign-out when running before the instance is
	 * dropped.
	 */
	public static void terminate() {
		Log.logMessage("OblafenApiController: terminate");
		if (isRunning()) {
			instance.signOut2();
		}
		instance = null;
	}

	public static void releaseInstance() {
		Log.logMessage("OblafenApiController: releaseInstance");
		if (instance != null) {
			instance.clearContext();
			instance = null;
		}
	}

	/**
	 * Applies only to the two named configs. It schedules a version check on the shared timer with
	 * a first delay of 180000 ms, then repeats it every 180000 ms (3 minutes); any failure while
	 * creating or scheduling the check exits the process.
	 */
	private void startPeriodicVersionCheck() {
		if ("beammeto_metro_lab".equals(config.name) || "beammeto_metro_lab_presence".equals(config.name)){
			Log.logMessage("OblafenApiController: startPeriodicVersionCheck");
			try {
				versionCheckTask = new VersionCheckTask(config, context);
				SharedTimer.getTimer().schedule(versionCheckTask, 180000, 180000);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}

	private void stopPeriodicVersionCheck() {
		if (versionCheckTask != null) {
			Log.logMessage("OblafenApiController: stopPeriodicVersionCheck");
			versionCheckTask.cancel();
			versionCheckTask = null;
		}
	}

	/**
	 * Cancels the version check and all three phase tasks first, then releases the probe and
	 * terminates wave audio and the client. Errors during that teardown are printed and ignored,
	 * so the method always reaches the end; the two gc calls only request a collection before the
	 * reference log.
	 */
	void signOut2() {
		Log.log("OblafenApiController: signOut: notifying startup task");
		stopPeriodicVersionCheck();
		cancelStartupTask();
		cancelProvisioningTask();
		cancelRegistrationTask();

		if (probe != null) {
			probe.release();
			probe = null;
		}

		try {
			Log.log("OblafenApiController: signOut: terminate wave audio");
			WaveAudio.terminate();

			Log.log("OblafenApiController: signOut: signing out");
			if (ClientSession.getInstance() != null) {
				ListenerManager lm = ClientSession.getInstance().getEventListener();
				// This instance is unhooked from provisioning events before the client is
				// terminated.
				if (lm != null)
					lm.removeProvisioningListener(this);
				ClientSession.getInstance().terminateClient();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Log.log("OblafenApiController: signOut: sign out complete");

		System.gc();
		System.gc();
		Log.logUsedReferences("after sign out");
	}

	/**
	 * The registry and retry flag are stored even when no new startup follows, because
	 * startStartupTask only launches while serviceState is 0.
	 */
	synchronized void startStartupSequence(ListenerRegistry callback, boolean autoRetry) {
		Log.log("OblafenApiController: startStartupSequence: serviceState=", serviceState);
		this.callback = callback;
		this.autoRetry = autoRetry;
		startStartupTask();
	}

	private void startStartupTask() {
		if (serviceState == 0) {
			// Moving to state 1 before the thread starts makes isRunning true and blocks a second
			// launch.
			setServiceState(1);
			cancelStartupTask();
			startupTask = new StartupTask(context, callback, config, this, autoRetry);
			new Thread(startupTask).start();
		}
	}

	private synchronized void cancelStartupTask() {
		if (startupTask != null) {
			startupTask.cancel();
			startupTask = null;
		}
	}

	/**
	 * Replaces any running provisioning task and moves to state 2. The task receives the network
	 * set via setActiveNetwork, which is still null if that was never called.
	 */
	private void startProvisioningTask(String identity, String url, ProvisioningCredentials credentials) {
		Log.logMessage("OblafenApiController: startProvisioningTask");
		cancelProvisioningTask();
		setServiceState(2);
		provisioningTask = new ProvisioningTask(context, config, activeNetwork, this,
				identity, url, credentials);
		new Thread(provisioningTask).start();
	}

	/**
	 * Unregistering and forgetting the task is what lets tryStartProvisioning start another one.
	 */
	private void cancelProvisioningTask() {
		if (provisioningTask != null) {
			provisioningTask.unregisterListener();
			provisioningTask = null;
		}
	}

	/**
	 * Any running registration task is aborted even while disabled, so a disabled controller ends
	 * with no registration task. Otherwise the SIP code and warning from the last failure are
	 * cleared before state 3 is announced.
	 */
	private void startSignInSequence() {
		Log.log("OblafenApiController: startSignInSequence: isDisabled=", disabled);
		cancelRegistrationTask();
		if (!disabled) {
			registrationSipErrorCode = 0;
			registrationWarning = null;
			setServiceState(3);
			registrationTask = new RegistrationTask(context, config, batteryMonitor, this);
			new Thread(registrationTask).start();
		}
	}

	private void cancelRegistrationTask() {
		if (registrationTask != null) {
			registrationTask.abort();
			registrationTask = null;
		}
	}

	/**
	 * Returns the stub flag of the selected network. Index 0 always yields false here, as does any
	 * index outside the list.
	 */
	public boolean isSelectedNetworkEnabled() {
		List<NetworkConfig> networkList = NetworkConfigLoader.loadAllConfigs(config);
		int networkIndex = getSelectedNetworkIndex(networkList);
		if (networkIndex > 0 && networkIndex < networkList.size()) {
			return networkList.get(networkIndex).stub;
		}

		return false;
	}

	/**
	 * Falls back to 0 when the stored index is not below the list size; for example, a stored 5
	 * with 3 networks gives 0. A negative stored value is returned unchanged.
	 */
	private int getSelectedNetworkIndex(List<NetworkConfig> networkList) {
		SettingsStore store = SettingsStore.getInstance();
		int networkIndex = store.getIntSetting("SETTING_NETWORK_CONFIG", 0);
		if (networkIndex < networkList.size())
			return networkIndex;
		else
			return 0;
	}

	/**
	 * Allowed when not registered, or when registered but the session's connection state is 4, and
	 * only when no registration task exists. The session is consulted only when already
	 * registered. Returns true even though startSignInSequence starts nothing while disabled.
	 */
	public synchronized boolean startRegistration() {
		boolean allowReg = !registered || ClientSession.getInstance().getConnectionState() == 4;
		if (allowReg && registrationTask == null) {
			startSignInSequence();
			return true;
		}
		return false;
	}

	/**
	 * Only when provisioned: aborts any registration task, signs the client out, then reports
	 * fault 10 through onRegistrationFailed, so fields and listeners update as for a real failure.
	 * A sign-out error returns false with no fault recorded.
	 */
	public synchronized boolean triggerUnregistration() {
		Log.logMessage("OblafenApiController: triggerUnregistration");
		if (provisioned) {
			cancelRegistrationTask();
			try {
				ClientSession.getClient().signOut();
				onRegistrationFailed(10, null);
			} catch (OblafenException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * registrationBlocked is set first so registerIfRequired can retry later. Fault 11 keeps
	 * background registration allowed in onRegistrationFailed, and onBatteryLevelSufficient
	 * restarts sign-in only for this fault.
	 */
	public void onBatteryTooLow() {
		if (ClientSession.hasClient()) {
			try {
				registrationBlocked = true;

				//unregister
				ClientSession.getInstance().signOut();
				onRegistrationFailed(11, "Battery too low");

				// The user-facing notice carries the same fault 11 and goes out through the
				// session's event listener.
				EndUserMessage msg = new EndUserMessage();
				msg.messageKey = "battery_msg";
				msg.messageType = 1;
				msg.status = 3;
				msg.faultId = 11;
				ClientSession.getInstance().getEventListener().onEndUserMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restarts sign-in only after a low-battery failure (fault 11) once provisioning is complete.
	 * registrationBlocked stays set until a registration succeeds.
	 */
	public void onBatteryLevelSufficient() {
		if (!registered && provisioned && registrationFaultId == 11) {
			Log.logMessage("OblafenApiController: onBatteryLevelSufficient: trigger registration");
			startSignInSequence();
		}
	}

	/**
	 * Acts only after a battery or roaming sign-out, and starts sign-in only if provisioned, not
	 * registered and no registration task is running.
	 */
	public void registerIfRequired() {
		if (registrationBlocked) {
			Log.logMessage("OblafenApiController: registerIfRequired: " +
					"isRegistrationComplete=", registered,
					", isProvisioningComplete=", provisioned,
					", registrationFaultId=", registrationFaultId,
					", registrationTask=", registrationTask);
			if (!registered && provisioned && registrationTask == null) {
				startSignInSequence();
			}
		}
	}
	
	/**
	 * Unlike the battery case, this acts only while registered. Fault 12 also turns background
	 * registration off in onRegistrationFailed.
	 */
	public void onRoamingWhenNotAllowed() {
		Log.logMessage("OblafenApiController: onRoamingWhenNotAllowed: isRegistrationComplete=", registered);
		if (registered) {
			try {
				registrationBlocked = true;
	
				// unregister
				ClientSession.getInstance().signOut();
				onRegistrationFailed(12, "Not allowed in roaming");
	
				EndUserMessage msg = new EndUserMessage();
				msg.messageKey = "roaming_msg";
				msg.messageType = 1;
				msg.status = 3;
				msg.faultId = 12;
				ClientSession.getInstance().getEventListener().onEndUserMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the startup fault and goes straight to provisioning, with no identity, URL or
	 * credentials.
	 */
	@Override
	public synchronized void onStartupSucceeded() {
		Log.log("OblafenApiController: onStartupSequenceSucceeded");
		cancelStartupTask();
		startupSucceeded = true;
		startupFaultId = 0;
		startupFaultInfo = null;
		startProvisioningTask(null, null, null);
	}

	@Override
	public void onStartupFailed(int faultId, String faultInfo) {
		Log.log("OblafenApiController: onStartupSequenceFailed: faultId=", faultId, ", faultInfo=", faultInfo);
		startupSucceeded = false;

		startupFaultId = faultId;
		startupFaultInfo = faultInfo;
		cancelStartupTask();

		notifyServiceFailure(startupFaultId, startupFaultInfo);
	}
	
	/**
	 * Read only when the next provisioning task is created, so it must be set before provisioning
	 * starts to take effect.
	 */
	public void setActiveNetwork(NetworkConfig activeNetwork) {
		this.activeNetwork = activeNetwork;
	}

	/**
	 * Sign-in is started before the local URI and config flags are stored, so those writes run
	 * while the registration thread is already going.
	 */
	@Override
	public void onProvisioningSucceeded() {
		Log.log("OblafenApiController: onProvisioningSucceeded");

		cancelProvisioningTask();
		provisioned = true;

		provisioningFaultId = 0;
		provisioningFaultInfo = null;
		provisioningErrorTitle = null;
		provisioningErrorDetail = null;

		startSignInSequence();

		storeLocalUserUri();
		updateAcsConfigs();
		onProvisioningSettled();
	}

	private void onProvisioningSettled() {
	}

	/**
	 * Any failure is printed and ignored, so provisioning success goes on regardless.
	 */
	private void storeLocalUserUri() {
		try {
			String myUri = ClientSession.getClient().getLocalUserUri();
			PreferencesController.setPreference(context, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", myUri);
			Log.logMessage("OblafenApiController: storeLocalUserUri: stored myUri=", myUri);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the exact string "1" stores true; any other value, null included, stores false. Nothing
	 * is stored when there is no client.
	 */
	private void updateAcsConfigs() {
		OblafenClient client = ClientSession.getClient();
		if (client != null) {
			String nabForceDisabled = client.getConfig("NAB.ForceDisable");
			Log.logMessage("OblafenApiController: updateAcsConfigs: forceDisabled=", nabForceDisabled);
			if ("1".equals(nabForceDisabled)) {
				PreferencesController.setPreference(context, "HIDDEN_PREF_NAB_FORCE_DISABLED", true);
			} else {
				PreferencesController.setPreference(context, "HIDDEN_PREF_NAB_FORCE_DISABLED", false);
			}
		}
	}

	@Override
	public void onProvisioningFailed(int faultId, String faultInfo) {
		provisioned = false;
		provisioningFaultId = faultId;
		provisioningFaultInfo = faultInfo;

		if (provisioningTask != null)
			provisioningDebugErrorCode = provisioningTask.failureCode;

		Log.log("OblafenApiController: onProvisioningFailed: faultId=", faultId, ", faultInfo=", faultInfo,
				", provisioningDebugErrorCode=", provisioningDebugErrorCode);

		if (provisioningTask != null) {
			provisioningErrorTitle = provisioningTask.failureTitle;
			provisioningErrorDetail = provisioningTask.failureMessage;
		}

		cancelProvisioningTask();

		notifyServiceFailure(provisioningFaultId, provisioningFaultInfo);
	}

	/**
	 * Listeners are notified only on a real change, one at a time; an exception from one listener
	 * does not stop the rest.
	 */
	private void setServiceState(int state) {
		Log.logMessage("OblafenApiController: setServiceState: serviceState=", state, "this.serviceState=", this.serviceState);
		if (this.serviceState != state) {
			this.serviceState = state;
			for (OblafenServiceCallback l : getListeners()) {
				try {
					l.onOblafenServiceStateChanged(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The current serviceState goes along with the fault, so a listener can tell which phase
	 * failed.
	 */
	private void notifyServiceFailure(int faultId, String faultInfo) {
		for (OblafenServiceCallback l : getListeners()) {
			try {
				l.onOblafenServiceFailure(serviceState, faultId, faultInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fault 40 records no registration failure; it restarts provisioning, and listeners see only
	 * the change to state 2. Other faults record the failure, abort the task and notify listeners.
	 */
	@Override
	public void onRegistrationFailed(int faultId, String faultInfo) {
		Log.log("OblafenApiController: onRegistrationFailed: faultId=", faultId);

		if (faultId == 40) {
			Log.log("OblafenApiController: onRegistrationFailed: restart provisioning task");
			cancelRegistrationTask();
			provisioned = false;
			startProvisioningTask(null, null, null);
		} else {
			registered = false;
			registrationFaultId = faultId;
			registrationFaultInfo = faultInfo;

			// SIP and debug details come from the task before it is aborted below. Failures
			// reported without a task (such as faults 10, 11 and 12) keep the earlier values.
			if (registrationTask != null) {
				registrationDebugErrorCode = registrationTask.failureCode;
				registrationSipErrorCode = registrationTask.sipStatusCode;
				registrationWarning = registrationTask.sipWarningHeader;
			}

			Log.log("OblafenApiController: onRegistrationFailed: regFailedSipErrorCode=", registrationSipErrorCode,
					", regFailedSipWarning=", registrationWarning);

			// Every fault except 11 (low battery) turns background registration off and saves that
			// setting.
			if (faultId != 11) {
				SettingsStore.getInstance().setSetting("ALLOW_BACKGROUND_REGISTRATION", "false");
				SettingsStore.getInstance().saveSettings();
			}

			// A task failure code of 128 disables the service permanently, with the fault id
			// stored under RCS_SERVICE_BLOCKED.
			if (registrationTask != null && registrationTask.failureCode == 128) {
				disableImsService(true, faultId);
			}

			cancelRegistrationTask();

			notifyServiceFailure(registrationFaultId, registrationFaultInfo);
		}
	}

	/**
	 * Fault and block flags are cleared and background registration is saved as allowed before
	 * state 4 is announced, so listeners called from setServiceState already see those values.
	 */
	@Override
	public void onRegistrationSucceeded() {
		Log.log("OblafenApiController: onRegistrationSucceeded");

		startPeriodicVersionCheck();
		SettingsControllerBase.setJoynEnabled(context, true, config);

		try {
			// If reading the SIM serial fails, the error is printed and registeredSimSerial keeps
			// its previous value.
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			registeredSimSerial = phoneMgr.getSimSerialNumber();
			Log.logMessage("OblafenApiController: onRegistrationSucceeded: simSerialNumber=", registeredSimSerial);
		} catch (Exception e) {
			e.printStackTrace();
		}

		registrationBlocked = false;
		registered = true;
		registrationFaultId = 0;
		registrationFaultInfo = null;

		ClientSession.getInstance().scheduleInitialPresence();
		cancelRegistrationTask();

		SettingsStore.getInstance().setSetting("ALLOW_BACKGROUND_REGISTRATION", "true");
		SettingsStore.getInstance().saveSettings();

		serviceReady = true;
		setServiceState(4);
		startProbeIfEnabled();
		updateCapConfigs();
	}

	/**
	 * Only non-null values are stored, so a missing key leaves the previously saved preference in
	 * place.
	 */
	private void updateCapConfigs() {
		try {
			OblafenClient client = ClientSession.getClient();
			String capBaseUrl = client.getConfig("Cap.BaseUrl");
			String capApiVersion = client.getConfig("Cap.ApiVersion");

			if (capBaseUrl != null)
				PreferencesController.setPreference(context, "Cap.BaseUrl", capBaseUrl);

			if (capApiVersion != null)
				PreferencesController.setPreference(context, "Cap.ApiVersion", capApiVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * At most one probe is created; it stays until signOut2 releases it.
	 */
	private void startProbeIfEnabled() {
		try {
			Log.logMessage("OblafenApiController: isProbeEnabled: ", config.probeEnabled);
			if (config.probeEnabled && probe == null) {
				probe = new ProbeController(config, context);
				probe.startSchedule();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fault id is persisted only when the disable is permanent; the in-memory disabled flag is
	 * set in both cases.
	 */
	private void disableImsService(boolean permanentlyDisable, int regFailedFaultId) {
		Log.log("OblafenApiController: disableImsService: isPermanent=", permanentlyDisable);
		if (permanentlyDisable) {
			SettingsStore.getInstance().setSetting("RCS_SERVICE_BLOCKED",
					String.valueOf(regFailedFaultId));
			SettingsStore.getInstance().saveSettings();
		}
		disabled = true;
	}

	@Override
	public void bindToService(Context context, OblafenImsSDKListener listener) {
		// no op
	}

	@Override
	public void unbind(Context context) {
		// no op
	}

	@Override
	public void stopService(Context context) {
		// no op
	}

	@Override
	public oblafen.OblafenClient getOblafenClient() {
		return null;
	}

	@Override
	public int getServiceState() {
		return serviceState;
	}

	public boolean isStartupSucceeded() {
		return startupSucceeded;
	}

	@Override
	public int getStartupFaultId() {
		return startupFaultId;
	}

	@Override
	public String getStartupFaultInfo() {
		return startupFaultInfo;
	}

	@Override
	public boolean isProvisioned() {
		return provisioned;
	}

	@Override
	public int getProvisioningFaultId() {
		return provisioningFaultId;
	}

	@Override
	public String getProvisioningFaultInfo() {
		return provisioningFaultInfo;
	}

	public String getProvisioningErrorDetail() {
		return provisioningErrorDetail;
	}

	@Override
	public String getProvisioningErrorTitle() {
		return provisioningErrorTitle;
	}

	@Override
	public boolean isRegistered() {
		return registered;
	}

	@Override
	public int getRegistrationFaultId() {
		return registrationFaultId;
	}

	@Override
	public String getRegistrationFaultInfo() {
		return registrationFaultInfo;
	}

	/**
	 * The returned flag turns true on the first registration success and is not cleared in this
	 * class.
	 */
	@Override
	public boolean isServiceReady() {
		Log.log("OblafenApiController: isServiceReady: allowBgReg=", SettingsStore.getInstance().getBooleanSetting("ALLOW_BACKGROUND_REGISTRATION"));
		return serviceReady;
	}

	/**
	 * Restarts startup only if it failed with fault 2, 17, 37 or 31, no startup task exists and
	 * the state is still 1. For example, onStartupFailed(17, ...) cancels the task and leaves
	 * state 1, so the next call here resets to 0 and starts a new startup.
	 */
	public void onDataConnectionAvailable() {
		boolean isStartupFault = startupFaultId == 2
				|| startupFaultId == 17
				|| startupFaultId == 37
				|| startupFaultId == 31;
		boolean isConfigRequestFailed = startupSucceeded && !provisioned
				&& (provisioningFaultId == 20 || provisioningFaultId == 16);

		Log.logMessage("OblafenApiController: onDataConnectionAvailable: isStartupFault=", isStartupFault,
				", isProvisioningFailed=", isConfigRequestFailed);

		if (startupTask == null && serviceState == 1 && !startupSucceeded  && isStartupFault) {
			// Resetting to 0 directly lets startStartupTask's check pass; it then moves to state
			// 1, which listeners hear again.
			serviceState = 0;
			startStartupSequence(callback, autoRetry);
		}
	}

	@Override
	public ClientVersion getClientVersion() {
		return null;
	}

	/**
	 * When another native implementation is running, this signs out and reports fault 22, which
	 * also turns background registration off, then sends a type 4 user message.
	 */
	public void onRegistrationRefresh() {
		boolean isNativeRunning = ClientSession.isNativeImplementationRunning(context);
		Log.logMessage("OblafenApiController: onRegistrationRefresh: isNativeRunning=", isNativeRunning);
		if (isNativeRunning && ClientSession.hasClient()) {
			try {
				ClientSession.getInstance().signOut();
				onRegistrationFailed(22, "Another RCS-e client is alreay enabled");

				EndUserMessage msg = new EndUserMessage();
				msg.messageKey = "native_rcs_running_msg";
				msg.messageType = 4;
				msg.status = 3;
				msg.faultId = 22;
				ClientSession.getInstance().getEventListener().onEndUserMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * State is forced to 0 without notifying, so startStartupTask always launches a new task and
	 * cancels any current one.
	 */
	@Override
	public void retryStartup() {
		Log.logMessage("OblafenApiController: retryStartup");
		startupFaultId = 0;
		startupFaultInfo = null;
		serviceState = 0;
		startStartupTask();
	}

	/**
	 * The fault is cleared either way, but provisioning at the given URL starts only when not
	 * provisioned and no provisioning task exists.
	 */
	@Override
	public void retryProvisioning(String url) {
		Log.logMessage("OblafenApiController: retryProvisioning");
		provisioningFaultId = 0;
		provisioningFaultInfo = null;
		tryStartProvisioning(url, null);
	}

	@Override
	public void retryProvisioningWithCredentials(String username, String password, String pin) {
		Log.logMessage("OblafenApiController: retryProvisioningWithCredentials");
		ProvisioningCredentials credentials = new ProvisioningCredentials();
		credentials.username = username;
		credentials.password = password;
		// The PIN is carried in the credentials' token field.
		credentials.token = pin;

		provisioningFaultId = 0;
		provisioningFaultInfo = null;
		tryStartProvisioning(null, credentials);
	}

	/**
	 * Clearing the stored PIN and session data may fail; provisioning is still attempted
	 * afterwards, with no URL or credentials.
	 */
	@Override
	public void retryProvisioningWithPinForgotten() {
		try {
			PreferencesController.forgetPin(context);
			ClientSession.getInstance().clearSessionData(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tryStartProvisioning(null, null);
	}

	/**
	 * Returns false while provisioned or while a provisioning task exists; the identity passed on
	 * is always null.
	 */
	public synchronized boolean tryStartProvisioning(String provisioningUrl, ProvisioningCredentials credentials) {
		if (!provisioned && provisioningTask == null) {
			startProvisioningTask(null, provisioningUrl, credentials);
			return true;
		}
		return false;
	}

	public void retryRegistration() {
		Log.logMessage("OblafenApiController: retryRegistration");
		retryRegistrationInternal();
	}

	/**
	 * The fault is cleared before the attempt, even when startRegistration then refuses to start
	 * one.
	 */
	public boolean retryRegistrationInternal() {
		Log.logMessage("OblafenApiController: retryRegistrationInternal");
		registrationFaultId = 0;
		registrationFaultInfo = null;
		return startRegistration();
	}

	@Override
	public void onDeviceFound() {
		// no op
	}

	/**
	 * Both calls failing map to fault 26, with the exception message as the info.
	 */
	@Override
	public void onProvisioningComplete() {
		Log.logMessage("OblafenApiController: onProvisioningComplete");
		try {
			// If either call throws, onProvisioningSucceeded is skipped and a failure is reported.
			ClientSession.getClient().reProvisioning();
			ClientSession.getClient().provisioning();

			onProvisioningSucceeded();
		} catch (Exception e) {
			e.printStackTrace();
			onProvisioningFailed(26, e.getMessage());
		}
	}

	/**
	 * The numeric code is not passed on; every pairing failure is reported as fault 26.
	 */
	@Override
	public void onProvisioningFailed(int i) {
		onProvisioningFailed(26, " pair device failed!");
	}

	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice provisioningDevice) {
		// no op
	}

	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice provisioningDevice) {
		// no op
	}

	@Override
	public void onSMSProvisioningStepChanged(int i) {
		// no op
	}

	/**
	 * Kills only when the config enables it, the SIM is ready with a non-empty serial, the
	 * controller is registered, and a recorded registration serial exists that differs from the
	 * current one.
	 */
	public void onSimStateChanged() {
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = phoneMgr.getSimState();
		String simSerialNumber = phoneMgr.getSimSerialNumber();
		Log.logMessage("OblafenApiController: onSIMStateChanged: simState=", simState,
				", simSerialNumber=", simSerialNumber);
		if (simState == TelephonyManager.SIM_STATE_READY && simSerialNumber != null &&
				simSerialNumber.length() > 0 && isRegistered() && config != null && config.killOnSimChange) {
			Log.logMessage("OblafenApiController: onSIMStateChanged: simSerialNumber:",
					simSerialNumber, ", onRegistration: ", registeredSimSerial);
			if (registeredSimSerial != null && registeredSimSerial.length() > 0
					&& !simSerialNumber.equals(registeredSimSerial)) {
				Log.logMessage("OblafenApiController: onSIMStateChanged: SIM has changed!");
				killBeam();
			}
		}
	}

	/**
	 * Broadcasts the shutdown action first, then asks the system to stop the service matching the
	 * service action; no fields here are reset.
	 */
	private void killBeam() {
		Log.logMessage("OblafenApiController: killBeam");

		//Notify Beam
		Intent shutdown = new Intent();
		shutdown.setAction("com.meldevo.beam.shutdown");
		context.sendBroadcast(shutdown);

		//Shutdown oblafen client if running
		Intent i = new Intent();
		i.setAction("com.oblafen.service");
		context.stopService(i);
	}

	@Override
	public int getProvisioningDebugErrorCode() {
		return provisioningDebugErrorCode;
	}

	@Override
	public int getRegistrationDebugErrorCode() {
		return registrationDebugErrorCode;
	}

	/**
	 * Stops the client's packet capture when a client exists, then the service's log capture. An
	 * exception in the first step skips the second.
	 */
	public void stopTracing() {
		try {
			OblafenClient client = ClientSession.getClient();
			if (client != null) {
				client.stopPcapTrace();
			}
			service.stopLogCapture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike tryStartProvisioning, this starts without checking state and replaces any running
	 * provisioning task.
	 */
	public void startProvisioning(String url) {
		startProvisioningTask(url, null, null);
	}

	@Override
	public int getRegistrationSipErrorCode() {
		return registrationSipErrorCode;
	}

	@Override
	public String getRegistrationWarning() {
		return registrationWarning;
	}
}
