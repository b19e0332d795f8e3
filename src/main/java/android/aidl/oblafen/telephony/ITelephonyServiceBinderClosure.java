package android.aidl.oblafen.telephony;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class ITelephonyServiceBinderClosure {
}
