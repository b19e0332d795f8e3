/*
 * Plain stand-in for the Google Maps Android API's MapsInitializer (play-services-maps).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        // Always 0, the library's success code, though nothing is set up.
        return 0;
    }
}
