/*
 * On each broadcast, checks whether the VzIms API is present and whether the app is in OTT mode.
 * With both true, it schedules StubServiceSticky first and then disables the home activity;
 * otherwise it does nothing.
 */
package com.meldevo.beam.receivers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.AppModeHelper;
import aa.com.summit.beam.controllers.HomeActivityController;
import com.meldevo.beam.service.StubServiceSticky;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

//On an enhanced device running in OTT mode, schedules the stub service and disables the home activity
public class PackageUpdateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        try
        {
            boolean isEnhancedDevice = AppModeHelper.isVzImsApiAvailable();
            boolean isOtt            = BeamApp.isOttMode(aContext);
            Log.log("PackageUpdateReceiver: isEnhancedDevice=", isEnhancedDevice, ", isOtt=", isOtt);

            if (isEnhancedDevice && isOtt)
            {
                scheduleStubService(aContext);
                // With the home activity disabled, BeamCallReceiver returns at once and intercepts
                // no calls.
                HomeActivityController.setHomeActivityEnabled(aContext, false);
            }
        }
        catch (Throwable ex)
        {
            // Throwable is caught, so even errors from the checks are only printed.
            ex.printStackTrace();
        }
    }

    private void scheduleStubService(Context aContext)
    {
        try
        {
            Log.log("PackageUpdateReceiver: scheduleStubService");

            Intent serviceIntent       = new Intent(aContext, StubServiceSticky.class);
            // FLAG_ONE_SHOT lets this pending intent be used only once.
            PendingIntent pendingIntent= PendingIntent.getService(aContext, 0, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
            // 20 * 1000 = 20000 ms, handed over with the RTC_WAKEUP type so the alarm can wake the
            // device.
            long triggerTimeMsec       = 20 * 1000; //20 seconds
            UIController.scheduleAlarmWithType(aContext, AlarmManager.RTC_WAKEUP, triggerTimeMsec, pendingIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
