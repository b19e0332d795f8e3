/*
 * Stands in for one call of the SIP/IMS stack (MMtelSessionImpl's natives, library BeamMeTo) in
 * the job tests, as a Robolectric shadow: each native reports its call to NativeStack and answers
 * what a test gave for it there (else 0/false/null, as without a shadow).
 */
package com.meldevo.oblafen.stack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.mmtel.MMtelSessionImpl", isInAndroidSdk = false)
public class ShadowMMtelSessionImpl {

	@Implementation
	protected String nativeGetSessionId() {
		return NativeStack.called("nativeGetSessionId", null);
	}

	@Implementation
	protected String nativeGetRemoteURI() {
		return NativeStack.called("nativeGetRemoteURI", null);
	}

	@Implementation
	protected String nativeGetRemoteDisplayName() {
		return NativeStack.called("nativeGetRemoteDisplayName", null);
	}

	@Implementation
	protected void nativeSetMute(boolean muted) {
		NativeStack.called("nativeSetMute", null, muted);
	}
}
