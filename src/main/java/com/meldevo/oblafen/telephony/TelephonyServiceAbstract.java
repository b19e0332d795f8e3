/*
 * Base for a telephony service that keeps two listener registries: one for MMtel session listeners
 * and one for telephony service listeners. It fans session events out to the MMtel listeners.
 * Registration and snapshotting are synchronized on the instance. The fire methods loop over a
 * copied array outside the lock, so a callback can add or remove listeners without disturbing the
 * loop. Each callback is wrapped so that a throwing listener only prints a stack trace and the
 * rest still get the event. Subclasses supply video offering and video output setup, and the
 * constructor builds a proximity sensor manager tied to this service.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.oblafen.InternalService;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.mmtel.MMtelListener;
import oblafen.telephony.CallEventListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public abstract class TelephonyServiceAbstract extends InternalService implements TelephonyService, CallEventListener {
	
	/**
	 * Public, static and not final, so its value can be changed at runtime from anywhere.
	 */
	public static int MAX_NUMBER_OF_LINES_AVAILABLE = 3;
	/**
	 * Raw list of MMtelListener objects, guarded by the instance lock through the synchronized
	 * methods below; it holds three entries before it has to grow.
	 */
	protected final ArrayList mmtelSessionListeners = new ArrayList(3);
	protected final ArrayList telephonyListeners = new ArrayList(3);
	protected final ProximitySensorManager proximitySensorManager;

	public TelephonyServiceAbstract(OblafenClient oblafenClient) {
		super(oblafenClient);
		// The client's context is read here, so the client must already supply one when the
		// service is constructed; this service is handed to the manager as its second argument.
		proximitySensorManager = new ProximitySensorManager(oblafenClient.getContext(), this);
	}
	

	@Override
	public synchronized void addMMtelSessionListener(MMtelListener listener) {
		// contains uses equals, so adding an equal listener again is ignored and each listener is
		// notified once per event.
		if (!mmtelSessionListeners.contains(listener)) {
			mmtelSessionListeners.add(listener);
		}
	}

	public synchronized void removeMMtelSessionListener(MMtelListener listener) {
		mmtelSessionListeners.remove(listener);
	}
	
	/**
	 * The copy is taken under the lock, and callers iterate it without the lock, so a listener
	 * that removes itself during a callback causes no ConcurrentModificationException.
	 */
	private synchronized MMtelListener[] getSessionListeners() {
		return (MMtelListener[]) mmtelSessionListeners.toArray(new MMtelListener[mmtelSessionListeners.size()]);
	}

	public void fireMMtelSessionOnStateChanged(String sessionsId, int state) {
		for (MMtelListener listener : getSessionListeners()) {
			// A listener that throws is printed and skipped, so the listeners after it still
			// receive the state change.
			try {
				listener.onSessionStateChanged(sessionsId, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireMMtelSessionOnCallHealthChanged(String sessionsId, int state) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onCallHealthChanged(sessionsId, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireMMtelSessionOnCallPropertiesChanged(String sessionsId) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onCallPropertiesChanged(sessionsId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireMMtelSessionOnVideoAccepted(String sessionId) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onVideoAccepted(sessionId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireMMtelSessionOnVideoOffered(String sessionId, int state) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onVideoOffered(sessionId, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public void fireMMtelSessionOnVideoRejected(String sessionId) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onVideoRejected(sessionId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireMMtelSessionOnVideoRemoved(String sessionId, int state) {
		for (MMtelListener listener : getSessionListeners()) {
			try {
				listener.onVideoRemoved(sessionId, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void addTelephonyServiceListener( TelephonyServiceListener listener ) {
		if (!telephonyListeners.contains(listener)) {
			telephonyListeners.add(listener);
		}
	}
	
	@Override
	public synchronized void removeTelephonyServiceListener( TelephonyServiceListener listener) {
		telephonyListeners.remove(listener);
	}

	/**
	 * Public, unlike the session snapshot, so other classes such as the call-replaced task can
	 * notify telephony listeners themselves.
	 */
	public synchronized TelephonyServiceListener[] getTelephonyListeners() {
		return (TelephonyServiceListener[]) telephonyListeners.toArray(new TelephonyServiceListener[telephonyListeners.size()]);
	}
	
	
	/**
	 * Returns 0 for every session id here; subclasses may override it.
	 */
	public int getVideoDirectionById(String sessionId){
		return 0;
	}

	public abstract boolean offerVideo(String sessionName, int videoRate);

	public abstract void setVideoOut(String string, Object object, Class cls);
}
