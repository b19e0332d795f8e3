/*
 * Plain stand-in for Google Play services' LocationServices (play-services-location). Play
 * services is not on this device: there is no fused location to read.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

import android.location.Location;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    };
}
