/*
 * Plain stand-in for Google Play services' GoogleApiAvailability (play-services-base). Play
 * services is not on this device, so there is no licence text to show.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
