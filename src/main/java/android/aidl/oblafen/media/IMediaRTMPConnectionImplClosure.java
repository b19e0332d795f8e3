/*
 * Empty package-private class with no members or behaviour.
 */
package android.aidl.oblafen.media;

class IMediaRTMPConnectionImplClosure {
}
