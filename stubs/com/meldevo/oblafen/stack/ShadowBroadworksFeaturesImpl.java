/*
 * Stands in for the SIP/IMS stack's call forwarding natives (BroadworksFeaturesImpl, native library
 * BeamMeTo) in the job tests, as a Robolectric shadow: each shadowed native reports its call to
 * NativeStack and answers what a test has given for it there (else false/null, as the natives
 * answer without a shadow).
 */
package com.meldevo.oblafen.stack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksFeaturesImpl", isInAndroidSdk = false)
public class ShadowBroadworksFeaturesImpl {

	@Implementation
	protected boolean nativeSetForward(String type, boolean enable, String number) {
		return NativeStack.called("nativeSetForward", false, type, enable, number);
	}

	@Implementation
	protected String nativeGetForwardProperty(String type, String property) {
		return NativeStack.called("nativeGetForwardProperty", null, type, property);
	}
}
