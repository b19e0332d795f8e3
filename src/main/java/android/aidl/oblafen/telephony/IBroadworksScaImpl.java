/*
 * Client-side adapter presenting a remote IBroadworksSca as a SharedCallAppearanceController. The
 * constructor registers one callback binder with the remote side. Local ScaListeners are kept only
 * in this object and receive changes through that callback, so adding or removing them never makes
 * a remote call. Every other method forwards to the remote interface and, on a RemoteException,
 * prints it and throws a RuntimeException.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ScaListener;
import oblafen.telephony.SharedCallAppearanceController;

public class IBroadworksScaImpl implements SharedCallAppearanceController {
	private final IBroadworksSca iSession;
	/**
	 * Local listeners, guarded by this object's monitor through the synchronized methods.
	 */
	private final ArrayList listeners = new ArrayList(4);

	public IBroadworksScaImpl(IBroadworksSca session) {
		this.iSession = session;

		try {
			// The callback holds this, so the listeners list must already exist, which it does as
			// a field initialiser. If registration fails, the constructor throws and no object is
			// produced.
			session.addScaListener(new IBroadworksScaImpl$BroadworksScaListenerImpl(this));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	public ISharedCallAppearance getCurrentAppearance() {
		try {
			return this.iSession.getCurrentAppearance();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean isScaNotifyEnabled() {
		try {
			return this.iSession.isScaNotifyEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public synchronized void addScaListener(ScaListener l) {
		// The duplicate check uses equals, so a repeat add is ignored.
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}

	}

	final synchronized ScaListener[] getListenersArray() {
		// A zero-length array lets toArray size the copy itself. This copy is what the callback
		// iterates.
		return (ScaListener[]) this.listeners.toArray(new ScaListener[0]);
	}

	public synchronized void removeListener(ScaListener l) {
		this.listeners.remove(l);
	}

	public MMtelSession bargeOrRetrieveCall(String uri, int line) {
		try {
			IMMTelSession result = this.iSession.bargeOrRetrieveCall(uri, line);
			// A remote session binder is wrapped in IMMTelSessionImpl; null passes through as
			// null.
			return result == null ? null : new IMMTelSessionImpl(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	public int getScaLineIndex(String uri) {
		try {
			return this.iSession.getScaLineIndex(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
