/*
 * Receives MMtel session callbacks from the remote side over the binder and passes each one on to
 * every MMtelListener registered with the owning ITelephonyServiceImpl. Each method takes a fresh
 * copy of the owner's listener list and calls the listeners in the order they were added.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSessionListener;
import android.aidl.oblafen.mmtel.IMMTelSessionListener$Stub;

import oblafen.mmtel.MMtelListener;

class IMMTelSessionListenerBinder extends IMMTelSessionListener$Stub {

	final ITelephonyServiceImpl owner;

	IMMTelSessionListenerBinder(ITelephonyServiceImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onSessionStateChanged(String sessionId, int newState){
		// No try/catch wraps these calls, so a listener that throws stops delivery to the
		// listeners after it in the copy, and the exception leaves this method.
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onSessionStateChanged(sessionId, newState);
		}
	}

	@Override
	public void onVideoAccepted(String sessionId){
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onVideoAccepted(sessionId);
		}
	}

	@Override
	public void onVideoOffered(String sessionId, int modType){
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onVideoOffered(sessionId, modType);
		}
	}

	@Override
	public void onVideoRejected(String sessionId){
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onVideoRejected(sessionId);
		}
	}

	@Override
	public void onVideoRemoved(String sessionId, int reason){
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onVideoRemoved(sessionId, reason);
		}
	}

	@Override
	public void onCallHealth(String sessionId, int state){
		for (MMtelListener l : owner.getMMtelListeners()) {
			// The remote onCallHealth callback reaches listeners as onCallHealthChanged, with the
			// same arguments.
			l.onCallHealthChanged(sessionId, state);
		}
	}

	@Override
	public void onCallPropertiesChanged(String sessionId){
		for (MMtelListener l : owner.getMMtelListeners()) {
			l.onCallPropertiesChanged(sessionId);
		}
	}

}
