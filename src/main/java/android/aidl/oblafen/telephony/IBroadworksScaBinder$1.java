/*
 * Empty package-private class with only a no-argument constructor; it holds no state and has no
 * behaviour.
 */
package android.aidl.oblafen.telephony;

class IBroadworksScaBinder$1 {
	IBroadworksScaBinder$1() {
	}
}
