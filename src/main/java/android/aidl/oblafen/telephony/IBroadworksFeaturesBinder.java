/*
 * Server-side endpoint that exposes a local CallForwardControl over binder. It extends the stub
 * and passes each call straight to that object, returning its result unchanged.
 */
package android.aidl.oblafen.telephony;

import oblafen.telephony.CallForwardControl;

public class IBroadworksFeaturesBinder extends IBroadworksFeatures$Stub {
	/**
	 * Receives every incoming call. Nothing here catches what it throws.
	 */
	private final CallForwardControl session;

	public IBroadworksFeaturesBinder(CallForwardControl session) {
		this.session = session;
	}

	public String getCallForwardProperty(String featureProperty, String uid) {
		return session.getCallForwardProperty(featureProperty, uid);
	}

	public boolean setCallForward(String forwardToPhoneNumber, boolean enable, String uid) {
		return session.setCallForward(forwardToPhoneNumber, enable, uid);
	}
}
