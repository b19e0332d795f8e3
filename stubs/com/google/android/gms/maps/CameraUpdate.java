/*
 * Plain stand-in for the Google Maps Android API's CameraUpdate (play-services-maps).
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
