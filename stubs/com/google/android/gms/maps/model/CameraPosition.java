/*
 * Plain stand-in for the Google Maps Android API's CameraPosition (play-services-maps).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /**
     * Target and zoom are dropped, unlike the library.
     */
    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }

    private CameraPosition() {
    }
}
