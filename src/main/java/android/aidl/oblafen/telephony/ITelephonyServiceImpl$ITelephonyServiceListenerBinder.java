/*
 * Receives telephony service callbacks from the remote side over the binder and relays each one to
 * every TelephonyServiceListener held by the owning ITelephonyServiceImpl. Each method takes a
 * fresh copy of the listener list from owner.getListeners() and calls the listeners one by one, in
 * the order they were added.
 */
package android.aidl.oblafen.telephony;

import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

class ITelephonyServiceListenerBinder extends ITelephonyServiceListener$Stub {

	final ITelephonyServiceImpl owner;

	ITelephonyServiceListenerBinder(ITelephonyServiceImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onTelephonyStateChanged(int state) {
		for (TelephonyServiceListener l : owner.getListeners()) {
			// Each call has its own try/catch on Throwable. A listener that fails, even with an
			// Error, only has its stack trace printed, and the remaining listeners are still
			// notified.
			try {
				l.onTelephonyStateChanged(state);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onCallDiverted(String callId, String srSessionId, String identity){
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onCallDiverted(callId, srSessionId, identity);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteCallStateChanged(){
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onRemoteCallStateChanged();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onCallReplaced(){
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onCallReplaced();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onDialogSubscribeEvent(DialogInfo[] info){
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				// The same DialogInfo array instance goes to every listener, so a change one
				// listener makes to it is seen by the listeners after it.
				l.onDialogSubscribeEvent(info);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onConfCallEvent(String sessionId, int event, final String id, final String displayName) {
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onConfCallEvent(sessionId, event, id, displayName);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onRttReceivedEvent(String sessionId, String rttText) {
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onRttReceivedEvent(sessionId, rttText);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onDialStringResult(boolean accepted, String displayNumber) {
		for (TelephonyServiceListener l : owner.getListeners()) {
			try {
				l.onDialStringResult(accepted, displayNumber);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}


}
