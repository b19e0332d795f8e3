package com.oblafen.service.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.meldevo.oblafen.NetworkAccessHelper;
import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;

/**
 * Test aid for configs with mock enabled: an intent sets the access technology and roaming that
 * NetworkAccessHelper reports in mock mode (the "MockConnectivity" preferences), and the client
 * is told that the connection changed. Every failure is caught and printed here.
 */
public class MockConnectivity extends BroadcastReceiver {

    public static final String ACTION_SET_CONNECTIVITY = "com.oblafen.service.mock.SET_CONNECTIVITY";
    /** WiFi, 4G, LTE, 3G+, HSPA, 3G, EDGE or 2G. */
    public static final String EXTRA_TECHNOLOGY = "Technology";
    public static final String EXTRA_ROAMING = "Roaming";

    public void registerMockIntents(Context context) {
        // Registered at runtime, so the intents reach it only while the given context keeps the
        // receiver registered.
        context.registerReceiver(this, new IntentFilter(ACTION_SET_CONNECTIVITY));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
            String technology = intent.getStringExtra(EXTRA_TECHNOLOGY);
            // An intent without a technology keeps the stored one, which is WiFi on first use;
            // roaming falls back to the stored value in the same way.
            if (technology == null) {
                technology = prefs.getString(EXTRA_TECHNOLOGY, "WiFi");
            }
            boolean roaming = intent.getBooleanExtra(EXTRA_ROAMING, prefs.getBoolean(EXTRA_ROAMING, false));
            Log.logMessage("MockConnectivity: onReceive: technology=", technology, ", roaming=", roaming);
            // The new values are written before mock mode is switched on and the client is told,
            // so the helper reads them on its next query.
            prefs.edit().putString(EXTRA_TECHNOLOGY, technology).putBoolean(EXTRA_ROAMING, roaming).commit();

            // Any such intent turns mock mode on.
            NetworkAccessHelper.setUseMock(true);
            OblafenClient client = ClientSession.getClient();
            // With no client session, nobody is notified; the stored values still apply the next
            // time they are read.
            if (client != null) {
                client.notifyConnectionChanged(-1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
