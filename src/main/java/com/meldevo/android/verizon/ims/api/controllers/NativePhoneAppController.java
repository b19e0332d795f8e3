/*
 * Captures at construction whether the app runs as a system app and whether the native phone app
 * is enabled. On connectivity changes it reads the current network technology and logs it together
 * with those flags. Both flags are read once and are not refreshed here.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.Context;

import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

public class NativePhoneAppController {

    private static final boolean IS_NATIVE_PHONE_APP_HACK_ENABLED = false; //for now HACK is disabled!

    private final Context context;
    private final boolean isSystemApp;
    private boolean isNativePhoneAppEnabled;

    public NativePhoneAppController(Context context) {
        this.context = context;

        isSystemApp = StubHelper.isSystemApp(context);
        isNativePhoneAppEnabled = StubHelper.isNativePhoneAppEnabled(context);

        com.meldevo.utils.Log.log("NativePhoneAppController: <init>: isSystemApp=", isSystemApp);
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void onConnectivityChange() {
        com.meldevo.utils.Log.log("NativePhoneAppController: onConnectivityChange");

        // Connectivity changes are handled only for system apps; otherwise the call only logs.
        if (isSystemApp) {
            handleConnectivityChange();
        }
    }

    private void handleConnectivityChange() {
        // The value is only logged; no state is changed.
        int currentNetworkTechnology = NetworkAccessHelper.readNetTechnology(context);
        com.meldevo.utils.Log.logMessage("NativePhoneAppController: handleConnectivityChange: " +
                "currentNetworkTechnology=", currentNetworkTechnology, ", isNativePhoneAppEnabled=",
                isNativePhoneAppEnabled, ", IS_NATIVE_PHONE_APP_HACK_ENABLED=",
                IS_NATIVE_PHONE_APP_HACK_ENABLED);
    }

    private boolean isUserV4B() {
        return true;
    }
}
