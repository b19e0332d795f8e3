/*
 * Stands in for the SIP/IMS client's natives (OblafenClientImpl, native library BeamMeTo) in the job
 * tests, as a Robolectric shadow: each shadowed native reports its call to NativeStack and answers
 * what a test has given for it there (else what the natives answer without a shadow). Natives not
 * named here keep Robolectric's 0/false/null.
 */
package com.meldevo.oblafen.stack;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.OblafenClientImpl", isInAndroidSdk = false)
public class ShadowOblafenClientImpl {

	// The stack's configuration: the log submit (its CAP address), the calls (their settings).

	/**
	 * The stack's configuration value for the key: the host's answer for nativeGetConfig is the
	 * stack's configuration (key to value); no answer leaves every key unset.
	 */
	@Implementation
	protected static String nativeGetConfig(String key) {
		Map<String, String> config = NativeStack.called("nativeGetConfig", null, key);
		return config == null ? null : config.get(key);
	}

	// Service part: the PRID screen jobs.

	@Implementation
	protected void nativeRequestPridList() {
		NativeStack.called("nativeRequestPridList", null);
	}

	@Implementation
	protected void nativeRemovePrid(String prid) {
		NativeStack.called("nativeRemovePrid", null, prid);
	}

	// Settings part: the profile / emergency (E911) address and sign-in (provisioning) jobs.

	@Implementation
	protected void nativeGetEmergencyAddress() {
		NativeStack.called("nativeGetEmergencyAddress", null);
	}

	@Implementation
	protected void nativeOnInputAddress(String city, String country, String housenum, String road, String state,
			String zip, String location, boolean validate) {
		NativeStack.called("nativeOnInputAddress", null, city, country, housenum, road, state, zip, location, validate);
	}

	@Implementation
	protected void nativeSetDeviceName(String deviceName) {
		NativeStack.called("nativeSetDeviceName", null, deviceName);
	}

	@Implementation
	protected void nativeProvisioning() {
		NativeStack.called("nativeProvisioning", null);
	}

	@Implementation
	protected void nativeInputCredentials(String username, String password, String msisdn) {
		NativeStack.called("nativeInputCredentials", null, username, password, msisdn);
	}

	@Implementation
	protected void signInNative() {
		NativeStack.called("signInNative", null);
	}

	// Calls: dialing and in-call, incoming call, video call, video offer, call bug

	@Implementation
	protected String nativeGetLocalIdentity() {
		return NativeStack.called("nativeGetLocalIdentity", null);
	}

	@Implementation
	protected String nativeFormatUriFromPhoneNumberForCall(String phoneNumber) {
		return NativeStack.called("nativeFormatUriFromPhoneNumberForCall", null, phoneNumber);
	}

	// Contacts: the contact card's capability discovery

	@Implementation
	protected String nativeFormatUriFromPhoneNumberForCapabilitiesPolling(String phoneNumber) {
		return NativeStack.called("nativeFormatUriFromPhoneNumberForCapabilitiesPolling", null, phoneNumber);
	}
}
