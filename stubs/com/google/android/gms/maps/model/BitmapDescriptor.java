/*
 * Plain stand-in for the Google Maps Android API's BitmapDescriptor (play-services-maps).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
