/*
 * Relays appearance changes from the local controller to every remote listener registered on the
 * owning IBroadworksScaBinder.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;

import oblafen.telephony.ScaListener;

class IBroadworksScaBinder$BroadworksScaListenerImpl implements ScaListener {
	final IBroadworksScaBinder owner;

	IBroadworksScaBinder$BroadworksScaListenerImpl(IBroadworksScaBinder owner) {
		this.owner = owner;
	}

	public void onScaChanged(ISharedCallAppearance appearance) {
		// getListeners returns a copy. Removing a dead listener inside the loop therefore does not
		// disturb the iteration, and the owner's lock is not held during remote calls.
		IBroadworksScaListener[] ibsl = owner.getListeners();
		IBroadworksScaListener[] listeners = ibsl;
		int count = ibsl.length;
		for (int i = 0; i < count; ++i) {
			IBroadworksScaListener listener = listeners[i];

			try {
				listener.onScaChanged(appearance);
			} catch (DeadObjectException e) {
				// the remote listener is gone, stop notifying it
				e.printStackTrace();
				owner.removeListener(listener);
			} catch (Exception e) {
				// Any other failure from one listener is printed, and the loop goes on to the next
				// listener.
				e.printStackTrace();
			}
		}
	}
}
