/*
 * Plain stand-in for GCMRegistrar of the Google Cloud Messaging client helper (gcm.jar), whose
 * push service is not reachable here. The "registered on server" flag is not kept.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
    }
}
