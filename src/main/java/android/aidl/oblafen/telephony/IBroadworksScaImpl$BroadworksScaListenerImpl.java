/*
 * Binder-side callback that the client adapter hands to the remote SCA service. Each incoming
 * change is passed to every local ScaListener in a snapshot of the owner's list. There is no try
 * here, so an exception from one listener ends the loop and later listeners miss that change.
 */
package android.aidl.oblafen.telephony;

import oblafen.telephony.ScaListener;

class IBroadworksScaImpl$BroadworksScaListenerImpl extends
		IBroadworksScaListener$Stub {
	final IBroadworksScaImpl owner;

	IBroadworksScaImpl$BroadworksScaListenerImpl(IBroadworksScaImpl owner) {
		this.owner = owner;
	}

	public void onScaChanged(ISharedCallAppearance appearance) {
		// The snapshot lets listeners be added or removed during delivery without affecting this
		// loop.
		ScaListener[] sl = owner.getListenersArray();
		ScaListener[] listeners = sl;
		int count = sl.length;
		for (int i = 0; i < count; ++i) {
			ScaListener listener = listeners[i];
			listener.onScaChanged(appearance);
		}
	}
}
