/*
 * Empty package-private class with only a no-argument constructor; it holds no state and has no
 * behaviour.
 */
package android.aidl.oblafen.telephony;

class IBroadworksScaImpl$1 {
	IBroadworksScaImpl$1() {
	}
}
