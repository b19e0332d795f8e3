/*
 * Declares an empty package-private class with no members.
 */
package android.aidl.oblafen.im;

class IInstantMessagingServiceBinderClosure {}
