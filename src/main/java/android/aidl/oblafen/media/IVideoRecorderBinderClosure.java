/*
 * Declares an empty package-private class with no members or behavior.
 */
package android.aidl.oblafen.media;

class IVideoRecorderBinderClosure {}
