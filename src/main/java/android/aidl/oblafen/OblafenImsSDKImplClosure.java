/*
 * Declares an empty package-private class with no members or behavior.
 */
package android.aidl.oblafen;

class OblafenImsSDKImplClosure {
}
