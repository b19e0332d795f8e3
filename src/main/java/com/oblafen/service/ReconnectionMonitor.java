/*
 * Watches connectivity and SIM-state broadcasts and forwards them to the API controller singleton.
 * A SIM change goes through as is. A connectivity change first reports available data, then either
 * asks the controller to register or, when the config enables the roaming check, chooses between
 * registration and a roaming-not-allowed call. Every path does nothing when no controller instance
 * exists. register stores the config that later broadcasts read.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.netconfig.StackConfig;

public class ReconnectionMonitor extends BroadcastReceiver {

    /**
     * Set by register; may be null when the service could not load its config.
     */
    private StackConfig config;

    public void register(Context context, StackConfig config) {

        this.config = config;

        // Register to receive intents when connectivity changes. The system calls onReceive() if there
        // is a change.
        IntentFilter connIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, connIntentFilter);

        IntentFilter simIntentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        // Registers the same receiver a second time with a separate filter; both registrations
        // deliver to onReceive.
        context.registerReceiver(this, simIntentFilter);
    }

    public void unregister(Context context) {
        // A single unregisterReceiver call removes every registration of this receiver, both
        // filters included.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any Throwable is printed, so a failing controller call does not break broadcast
        // delivery.
        try {

            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onConnectivityChanged(context, intent);

            } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                onSimStateChanged(context, intent);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onSimStateChanged(Context context, Intent intent) {

        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller != null) {
            controller.onSimStateChanged();
        }
    }

    private void onConnectivityChanged(Context context, Intent intent) {

        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller != null) {

            try {
                // Failures are caught here so the registration decision below still runs.
                this.reconnectIfAvailable(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null config or a disabled roaming check goes straight to registration.
            if (this.config == null || !this.config.roamingCheckEnabled) {
                controller.registerIfRequired();
            } else {
                handleRoamingChange(context);
            }
        }
    }

    private void reconnectIfAvailable(Context context) {
        // Reports data availability only when a network is available; otherwise nothing is sent.
        boolean ok = NetworkAccessHelper.isNetworkAvailable(context);
        if (ok) {
            OblafenApiController controller = OblafenApiController.getInstance();
            if (controller != null) {
                controller.onDataConnectionAvailable();
            }
        }
    }

    private void handleRoamingChange(Context context) {
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller != null) {
            boolean isRoaming = NetworkAccessHelper.readRoaming(context);
            boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);

            Map map = SettingsStore.loadSettings(context.getApplicationContext());
            // The saved values must equal "true" exactly; a missing key or any other text counts
            // as false.
            boolean allowRoaming = "true".equals(map.get("ALLOW_RCS_IN_ROAMING"));
            boolean allowRoamingAlways = "true".equals(map.get("ALLOW_RCS_IN_ROAMING_ALWAYS"));

            Log.logMessage("StartupReceiver: onConnectivityChange: isRoaming=", isRoaming,
                    ", allowRoaming=", allowRoaming, ", allowRoamingAlways=", allowRoamingAlways,
                    ", isConnectedToWiFi=", isConnectedToWiFi);
            // Example: roaming on mobile data with both settings false calls
            // onRoamingWhenNotAllowed. The same state on Wi-Fi, or with either setting "true",
            // calls registerIfRequired.
            if (isRoaming && !allowRoaming && !allowRoamingAlways && !isConnectedToWiFi) {
                controller.onRoamingWhenNotAllowed();
            } else {
                controller.registerIfRequired();
            }
        }
    }
}
