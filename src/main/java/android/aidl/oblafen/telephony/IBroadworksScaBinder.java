/*
 * Server-side endpoint that exposes a SharedCallAppearanceController over binder. At construction
 * it registers one relay listener with the controller. Remote listeners added through
 * addScaListener are kept in a synchronized list, which the relay snapshots on each change.
 * Queries go straight to the controller, and a barged MMtelSession is wrapped in an
 * IMMTelSessionBinder so it can be returned as a binder.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.SharedCallAppearanceController;

public class IBroadworksScaBinder extends IBroadworksSca$Stub {
	private final SharedCallAppearanceController session;
	/**
	 * Guarded by this object's monitor, since every access is in a synchronized method.
	 */
	private final ArrayList sessionListeners = new ArrayList(3);

	public IBroadworksScaBinder(SharedCallAppearanceController session) {
		this.session = session;
		// The relay receives this before the constructor ends. The list above is already
		// initialised by then, because field initialisers run before the constructor body.
		session.addScaListener(new IBroadworksScaBinder$BroadworksScaListenerImpl(this));
	}

	public synchronized void addScaListener(IBroadworksScaListener l) {
		// contains uses equals, so a listener equal to one already present is not added twice.
		if (!this.sessionListeners.contains(l)) {
			this.sessionListeners.add(l);
		}

	}

	public ISharedCallAppearance getCurrentAppearance() {
		return this.session.getCurrentAppearance();
	}

	public boolean isScaNotifyEnabled() {
		return this.session.isScaNotifyEnabled();
	}

	public IMMTelSession bargeOrRetrieveCall(String uri, int line) {
		MMtelSession result = this.session.bargeOrRetrieveCall(uri, line);
		// A null from the controller stays null, which the stub writes as a null binder.
		return result != null ? new IMMTelSessionBinder(result) : null;
	}

	final synchronized IBroadworksScaListener[] getListeners() {
		// Copies under the lock so callers can iterate without holding it.
		return (IBroadworksScaListener[]) this.sessionListeners.toArray(new IBroadworksScaListener[this.sessionListeners.size()]);
	}

	public synchronized void removeListener(IBroadworksScaListener l) {
		this.sessionListeners.remove(l);
	}

	public int getScaLineIndex(String uri) {
		return this.session.getScaLineIndex(uri);
	}
}
