/*
 * Listens for battery-change broadcasts and keeps the latest level, scale, temperature, voltage
 * and plug state in public fields. On each update it tells the API controller singleton, when one
 * exists, that the battery is too low or sufficient. The service creates one instance in onCreate
 * and passes it to OblafenApiController.initialize.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.meldevo.utils.Log;

import oblafen.netconfig.StackConfig;

public class BatteryMonitor extends BroadcastReceiver {

    public int level;
    public int scale;
    public int temperature;
    public int voltage;
    public boolean plugged;
    public boolean registered;

    public void register(Context context, StackConfig config) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive is also called with the
        // current battery state soon after registering, not only on later changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister(Context context) {
        try {
            // Exceptions are swallowed, so unregistering a receiver that was never registered, or
            // was already unregistered, does not throw.
            context.unregisterReceiver(this);
        } catch (Exception e) {}
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Each extra falls back to -1 when the intent does not carry it.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            int pluggedValue = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only an explicit 0 counts as unplugged; a missing extra (-1) or any plugged type
            // counts as plugged.
            if (pluggedValue == 0) {
                plugged = false;
            } else {
                plugged = true;
            }
    
            // Example: unplugged with level -1 reports too low, and plugged at any level reports
            // sufficient. Unplugged at level 0 matches neither branch, so nothing is reported.
            if (!plugged && level < 0) {
                Log.logMessage("BatteryMonitor: battery too low");
                OblafenApiController controller = OblafenApiController.getInstance();
                if (controller != null) {
                    controller.onBatteryTooLow();
                }
    
            } else if (plugged || level > 0) {
                OblafenApiController controller = OblafenApiController.getInstance();
                if (controller != null) {
                    controller.onBatteryLevelSufficient();
                }
            }
    
        } catch (Throwable e) {
            // Any Throwable is only printed, so a malformed intent cannot break broadcast
            // delivery.
            e.printStackTrace();
        }
    }

}
