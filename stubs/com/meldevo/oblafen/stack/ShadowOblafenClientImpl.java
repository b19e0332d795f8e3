/*
 * Stands in for the SIP/IMS stack's client (OblafenClientImpl's natives, library BeamMeTo) in the
 * job tests, as a Robolectric shadow: each native reports its call to NativeStack and answers what
 * a test gave for it there (else 0/false/null, as without a shadow).
 */
package com.meldevo.oblafen.stack;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.OblafenClientImpl", isInAndroidSdk = false)
public class ShadowOblafenClientImpl {

	// Calls: dialing and in-call, incoming call, video call, video offer, call bug

	/**
	 * The stack's setting of that name: a test answers with the settings it gives, by name.
	 */
	@Implementation
	protected static String nativeGetConfig(String key) {
		Map<?, ?> settings = NativeStack.called("nativeGetConfig", null, key);
		return settings == null ? null : (String) settings.get(key);
	}

	@Implementation
	protected String nativeGetLocalIdentity() {
		return NativeStack.called("nativeGetLocalIdentity", null);
	}

	@Implementation
	protected String nativeFormatUriFromPhoneNumberForCall(String phoneNumber) {
		return NativeStack.called("nativeFormatUriFromPhoneNumberForCall", null, phoneNumber);
	}
}
