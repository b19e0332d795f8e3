/*
 * Plain stand-in for the Google Maps Android API's BitmapDescriptorFactory (play-services-maps).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is dropped, unlike the library.
        return new BitmapDescriptor();
    }
}
