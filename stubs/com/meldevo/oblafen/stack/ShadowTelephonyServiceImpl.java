/*
 * Stands in for the call side of the SIP/IMS stack (TelephonyServiceImpl's natives, library
 * BeamMeTo) in the job tests, as a Robolectric shadow: each native reports its call to NativeStack
 * and answers what a test gave for it there (else 0/false/null, as without a shadow).
 */
package com.meldevo.oblafen.stack;

import com.meldevo.oblafen.mmtel.MMtelSessionImpl;

import java.util.Map;

import oblafen.mmtel.MMtelSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.telephony.TelephonyServiceImpl", isInAndroidSdk = false)
public class ShadowTelephonyServiceImpl {

	@Implementation
	protected MMtelSessionImpl nativeMakeCall(String uri, int callType, Map extra) {
		return NativeStack.called("nativeMakeCall", null, uri, callType, extra);
	}

	@Implementation
	protected boolean nativeAnswerCall(boolean terminateExisting, int answerVideoMode) {
		return NativeStack.called("nativeAnswerCall", false, terminateExisting, answerVideoMode);
	}

	@Implementation
	protected boolean nativeHangupCallById(String sessionId) {
		return NativeStack.called("nativeHangupCallById", false, sessionId);
	}

	@Implementation
	protected boolean nativeHoldCallById(String sessionId) {
		return NativeStack.called("nativeHoldCallById", false, sessionId);
	}

	@Implementation
	protected boolean nativeAcceptVideoById(String sessionId) {
		return NativeStack.called("nativeAcceptVideoById", false, sessionId);
	}

	@Implementation
	protected int nativeGetState() {
		return NativeStack.called("nativeGetState", 0);
	}

	@Implementation
	protected MMtelSession nativeGetForegroundCall() {
		return NativeStack.called("nativeGetForegroundCall", null);
	}

	@Implementation
	protected MMtelSession nativeGetRingingCall() {
		return NativeStack.called("nativeGetRingingCall", null);
	}

	@Implementation
	protected MMtelSession nativeGetSessionWithId(String sessionId) {
		return NativeStack.called("nativeGetSessionWithId", null, sessionId);
	}

	@Implementation
	protected String[] nativeGetAllIds() {
		return NativeStack.called("nativeGetAllIds", null);
	}

	@Implementation
	protected int nativeGetCallStateById(String sessionId) {
		return NativeStack.called("nativeGetCallStateById", 0, sessionId);
	}

	@Implementation
	protected int nativeGetVideoDirectionById(String sessionId) {
		return NativeStack.called("nativeGetVideoDirectionById", 0, sessionId);
	}
}
