/*
 * Connects the provisioning API to a native provisioning engine. Public calls are logged and
 * passed to native methods, and the private on* methods turn native events into field changes and
 * ProvisioningCallback notifications. Two flows share the listener list. Peer-device provisioning
 * keeps a list of discovered devices and at most one pending incoming request. SMS provisioning
 * moves an integer step through 1 to 4 and reports each change. The native object is created in
 * the constructor and released in finalize.
 */
package com.meldevo.oblafen.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningController;
import oblafen.provisioning.ProvisioningDevice;

public class ProvisioningManagerImpl extends InternalService implements ProvisioningController {

	private final static boolean IS_LOCAL_BROADCAST_LISTENING_ENABLED = false;

	// Native object handle
	private long peer;

	private final Context context;
	private final OblafenClientImpl oblafenClient;

	/**
	 * Callbacks are kept unique by addListener and notified in registration order by every
	 * dispatch loop below.
	 */
	private final ArrayList listeners = new ArrayList(2);
	private boolean isListening = false;
	private static final long SMS_TIMEOUT_DELAY = 5 * 60 * 1000;// 5 min
	// 1: Initialization, 2: Please enter Phone Number, 3: Please enter OTP
	// number, 4: Please send provisioning SMS
	int smsProvisioningStep = 0;

	/**
	 * Devices from discovery replies, unique by id; nothing here removes entries, so the list
	 * keeps growing across discovery runs.
	 */
	private final ArrayList discoveredDevices = new ArrayList();
	/**
	 * The incoming request awaiting accept or reject; while it is non-null, onProvisionRequest
	 * rejects any further incoming request without telling listeners.
	 */
	private ProvisioningDevice lastDeviceRequest = null;
	private boolean isDiscovering = false;

	static {
		initIDs();
	}

	public ProvisioningManagerImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		Log.log("ProvisioningManager", " ProvisioningManagerCarrier contrcted");
		this.oblafenClient = oblafenClient;
		context = oblafenClient.getContext();
		// The native object is created first, and only then are the Android ID and owner name
		// pushed to native code.
		create();
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		nativeSetAndroidId(androidId);

		// The owner is the part of the first Google account name before the first '@'; a name
		// without '@' is passed unchanged, and no owner is set when there is no such account.
		AccountManager am = AccountManager.get(context);
		if (am != null) {
			Account[] accounts = am.getAccountsByType("com.google"); //$NON-NLS-1$
			if (accounts != null && accounts.length > 0) {
				String ownerName = accounts[0].name;
				// Keep only the part before '@'
				int indexOf = ownerName.indexOf('@');
				if (-1 != indexOf) {
					ownerName = ownerName.substring(0, indexOf);
				}
				nativeSetOwner(ownerName);
			}
		}
	}

	@Override
	protected void finalize() {
		// Releases the native object when the instance is garbage-collected; no other method here
		// calls free().
		free();
	}

	@Override
	public void addListener(ProvisioningCallback callback) {
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	public void removeListener(ProvisioningCallback callback) {
		listeners.remove(callback);
	}

	@Override
	public void acceptProvisioningRequest(ProvisioningDevice device) {
		Log.log("ProvisioningManager", " acceptProvisioningRequest : ",
				device == null ? " null " : device.name);
		// The device argument is only logged, and native code accepts whatever request is current.
		// Clearing the pending request lets the next incoming request reach listeners instead of
		// being rejected automatically.
		lastDeviceRequest = null;
		nativeAcceptCurrentRequest();
	}

	@Override
	public List getDevicesInRange() {
		// A shallow copy, so callers can change the returned list without touching the internal
		// one, but the ProvisioningDevice objects are shared.
		return (List) discoveredDevices.clone();
	}

	@Override
	public ProvisioningDevice getProvisioningRequest() {
		return lastDeviceRequest;
	}

	@Override
	public boolean isDiscoveryOngoing() {
		return isDiscovering;
	}

	@Override
	public void rejectProvisioningRequest(ProvisioningDevice device) {
		Log.log("ProvisioningManager", " rejectProvisioningRequest : ",
				device == null ? " null " : device.name);
		lastDeviceRequest = null;
		nativeRejectCurrentRequest();
	}

	@Override
	public void startDiscovery() {
		Log.log("ProvisioningManager", " startDiscovery ");
		if (!isDiscovering) {
			// Native discovery is stopped before it is started, so each real start begins from a
			// stopped state; calls made while the flag is already true do nothing.
			nativeStopDiscovery();
			isDiscovering = true;
			nativeStartDiscovery();
		}
	}

	@Override
	public void stopDiscovery() {
		Log.log("ProvisioningManager", " stopDiscovery ");
		nativeStopDiscovery();
		isDiscovering = false;
	}

	@Override
	public void startListening() {
		Log.log("ProvisioningManager", " startListening ");
		// A second start while already listening restarts native listening by stopping it first.
		if (isListening) {
			stopListening();
		}
		isListening = true;
		nativeStartListening();
	}

	@Override
	public void startProvisioning(ProvisioningDevice device) {
		Log.log("ProvisioningManager", " startProvisioning device : ",
				device == null ? " null " : device.name);
		// The log line tolerates a null device, but reading device.reference throws
		// NullPointerException; the reference is the one stored by onBroadcastReply.
		nativeProvisionRequest(device.reference);
	}

	@Override
	public void stopListening() {
		isListening = false;
		nativeStopListening();
	}

	private void onBroadcastReply(String deviceName, String deviceModel,
			String deviceReference) {
		// Replies are matched to known devices by id; a repeat reply only refreshes the stored
		// reference.
		for (Iterator it = discoveredDevices.iterator(); it.hasNext();) {
			ProvisioningDevice provisioningDevice = (ProvisioningDevice) it
					.next();
			// compareTo returns 0 only for equal strings. In that case the reference is updated in
			// place and onDeviceFound is not fired again.
			if (provisioningDevice.id.compareTo(deviceName) == 0) {
				provisioningDevice.reference = deviceReference;
				// Do not notify back int/app
				
				return;
			}
		}
		ProvisioningDevice device = new ProvisioningDevice(deviceName, deviceModel);
		device.reference = deviceReference;
		discoveredDevices.add(device);
		Log.logMessage("ProvisioningManager", " onBroadcastReply : onDeviceFound!");
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ProvisioningCallback pl = (ProvisioningCallback) it.next();
			pl.onDeviceFound();
		}
	}

	private void onProvisionRequest(String name, String deviceName) {
		// Only one incoming request is held at a time: while one is pending, a new one is rejected
		// natively and listeners never see it.
		final boolean isReject = (null != lastDeviceRequest);
		Log.logMessage("ProvisioningManager", " onProvisionRequest! id : ",
				name, " deviceName ", deviceName, " isReject ", isReject);
		if (isReject) {
			nativeRejectCurrentRequest();
		} else {
			ProvisioningDevice provisioningDevice = new ProvisioningDevice(name, deviceName);
			lastDeviceRequest = provisioningDevice;
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ProvisioningCallback pl = (ProvisioningCallback) it.next();
				pl.onProvisioningRequestReceived(lastDeviceRequest);
			}
		}
	}

	synchronized private void onProvisionRequestCanceled() {
		Log.logMessage("ProvisioningManager", " onProvisionRequestCanceled");
		// Listeners receive the pending device before it is cleared; with no pending request the
		// cancel is ignored.
		if (lastDeviceRequest != null) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ProvisioningCallback pl = (ProvisioningCallback) it.next();
				pl.onProvisioningRequestCanceled(lastDeviceRequest);
			}
			lastDeviceRequest = null;
		}
	}

	private void onProvisionFail(int errorCode) {
		Log.logMessage("ProvisioningManager", " onProvisionFail: ", errorCode);
		// Unlike onProvisionSuccess, exceptions from callbacks are not caught here, so a throwing
		// callback stops the remaining ones and the exception leaves this method.
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ProvisioningCallback pl = (ProvisioningCallback) it.next();
			pl.onProvisioningFailed(errorCode);
		}
	}

	private void onProvisionSuccess() {
		Log.logMessage("ProvisioningManager", " onProvisionSuccess ");
		// Discovery is stopped before notifying, so isDiscoveryOngoing already returns false
		// inside onProvisioningComplete.
		stopDiscovery();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ProvisioningCallback pl = (ProvisioningCallback) it.next();
			try {
				pl.onProvisioningComplete();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void terminate() {
		Log.log("ProvisioningManager", " terminate  ");
		// Listening is stopped only on SIM-capable API levels; otherwise the listening flag and
		// native listening are left as they are.
		if (isSIMcapable()) {
			stopListening();
		}
	}

	@Override
	public void onConnectionStateChanged(int state) {
	}

	// ---------------- private api and jni stuff ------------------------------

	private static native void initIDs();

	private native void nativeRejectCurrentRequest();

	private native void nativeSetAndroidId(String androidId);

	private native void nativeSetOwner(String owner);

	// Initialize native object
	private synchronized native void create();

	// release native object
	private synchronized native void free();

	private native void nativeStartListening();

	private native void nativeStopListening();

	private native void nativeStartDiscovery();

	private native void nativeStopDiscovery();

	private native void nativeAcceptCurrentRequest();

	private native void nativeProvisionRequest(String deviceReference);

	@Override
	public void onInit(OblafenClient sdk) {
	}

	@Override
	public String getName() {
		return "ProvisioningManager";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
		if (ProvisioningManagerImpl.isSIMcapable()) {
		}
	}

	public static boolean isSIMcapable() {
		// True below API level 11 and from API level 14 on
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	@Override
	public void onSignOut() {
		if (ProvisioningManagerImpl.isSIMcapable()) {
		}
	}

	@Override
	public boolean isListening() {
		Log.log("ProvisioningManager", " isListening : ", isListening);
		return isListening;
	}
	
	// -------------- SMS provisioning support -----------------
	
	/**
	 * Get current provisioning step 1: initilization 2: please enter MSISDN 3:
	 * pls enter OTP 4: pls send prov SMS
	 * 
	 * @return Current SMS prov steps.
	 */
	@Override
	public int getSMSProvisioningStep() {
		Log.logMessage("ProvisioningManagerCarrier: getSMSProvisioningStep: ",
				smsProvisioningStep);
		return smsProvisioningStep;
	}

	/**
	 * Get list of countries.
	 * 
	 * @return The list of country names.
	 */
	@Override
	public String[] getCountyNames() {
		return oblafenClient.getCountryNames();
	}

	/**
	 * Get country codes list.
	 * 
	 * @return The list of country codes.
	 */
	@Override
	public String[] getCountryCodes() {
		return oblafenClient.getCountryCodes();
	}

	/**
	 * Supply MSISDN for SMS Provisioning. Meant for step 2 (enter phone
	 * number).
	 * 
	 * @param msisdn
	 *            The MSISDN.
	 * @param country
	 *            The country code.
	 */
	@Override
	public void supplySMSProvisioningNumber(String msisdn, String country) {
		// The step is reset to 1 before the number goes to the client. Steps 2 and 3 are set only
		// through onMsisdnRequired and onOtpRequired.
		setNewSMSProvivioningStep(1);
		oblafenClient.provisionWithPhoneNumber(msisdn, country);
	}

	/**
	 * Supply OTP for SMS Provisioning. Meant for step 3 (enter OTP), unless
	 * the code carries a reprovisioning suffix.
	 * 
	 * @param otp
	 *            The received OTP from remote.
	 * @return 0 on success, -1 when the current step does not expect an OTP.
	 */
	@Override
	public int supplySMSProvisioningOTP(final String otp) {
		Log.logMessage("ProvisioningManagerCarrier: supplySMSProvisioningOTP");
		int result = 0;
		// Codes with a configuration suffix trigger reprovisioning
		if (otp.endsWith("-rcscfg") == true) {
			final String code = otp.substring(0, otp.length() - "-rcscfg".length());
			oblafenClient.onReprovisionCode(code);
		} else if (otp.endsWith("-rcsconf") == true) {
			final String code = otp.substring(0, otp.length() - "-rcsconf".length());
			oblafenClient.onReprovisionCode(code);
		} else if (otp.endsWith("-rcsconfiguration") == true) {
			final String code = otp.substring(0, otp.length() - "-rcsconfiguration".length());
			oblafenClient.onReprovisionCode(code);
		} else if (smsProvisioningStep == 3) {
			setNewSMSProvivioningStep(1);
			oblafenClient.provisionWithSMSCode(otp);
		} else {
			Log.logMessage("ProvisioningManagerCarrier: supplySMSProvisioningOTP: " +
					"wrong state, ignore prov SMS");
			result = -1;
		}
		return result;
	}

	/**
	 * Called when the MSISDN is required.
	 * 
	 * @param errCause
	 *            common oblafen ErrorCause value.
	 */
	public void onMsisdnRequired(int errCause) {
		setNewSMSProvivioningStep(2);
	}

	/**
	 * Called when the OTP is required.
	 * 
	 * @param errCause
	 *            common oblafen ErrorCause value.
	 */
	public void onOtpRequired(int errCause) {
		setNewSMSProvivioningStep(3);
	}

	/**
	 * When provisioning with OTP, this method will be called if SMS prov is not
	 * received.
	 */
	public void onSmsProvTimeout() {
		// The timeout matters only while waiting for an OTP: it moves step 3 to 4 and leaves every
		// other step unchanged.
		if (smsProvisioningStep == 3) {
			Log.logMessage("ProvisioningManagerCarrier: onSmsProvTimeout:"
					+" waiting too long for SMS, timeout");
			setNewSMSProvivioningStep(4);
		}
	}

	/**
	 * Set new SMS provisioning step and notify application.
	 * 
	 * @param step
	 *            The new stage.
	 */
	private void setNewSMSProvivioningStep(int step) {
		// Listeners are notified even when the new step equals the old one.
		smsProvisioningStep = step;
		Log.logMessage("ProvisioningManagerCarrier: setNewSMSProvivioningStep: step=",
				smsProvisioningStep);

		// Inform listeners
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ProvisioningCallback pl = (ProvisioningCallback) it.next();
			pl.onSMSProvisioningStepChanged(smsProvisioningStep);
		}
	}
}
