/*
 * Plain stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-
 * basement). Play services is not on this device; the stand-in client never reports a result.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
