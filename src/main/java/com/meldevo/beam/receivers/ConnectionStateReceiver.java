/*
 * Listens for the oblafen service's connection state broadcast and answers it by having
 * DeviceController refresh the connection state on an OblafenActivity's UI thread. The activity is
 * held only weakly. It serves as the context for registering and unregistering and as the thread
 * for the refresh. Callers pair register with unregister, and unregister drops the activity
 * reference for good.
 */
package com.meldevo.beam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class ConnectionStateReceiver extends BroadcastReceiver
{
    /**
     * Guards unregister, so unregisterReceiver is attempted only after register has run to its
     * end.
     */
    boolean registered = false;

    /**
     * Held weakly so the receiver does not keep the activity alive; each use checks whether the
     * activity is still there.
     */
    private WeakReference activityRef;

    public ConnectionStateReceiver(OblafenActivity aOblafenActivity)
    {
        activityRef = new WeakReference(aOblafenActivity);
    }


    private IntentFilter createConnectionFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblafen.service.CONNECTION_STATE_CHANGED");
        return filter;
    }

    public void register()
    {
        Log.log("ConnectionStateReceiver: registerReceiver:");
        try
        {
            Context context = null;
            if (activityRef != null)
                context = (Context)activityRef.get();

            if (context != null)
            {
                // The broadcast comes from the app's own service, so the receiver is not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    context.registerReceiver(this, createConnectionFilter(), Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    context.registerReceiver(this, createConnectionFilter());
                }
            }

            registered = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void unregister()
    {
        try
        {
            Log.log("ConnectionStateReceiver: unregisterReceiver:");

            if (registered)
            {
                try
                {
                    if (activityRef != null)
                    {
                        Context context = (Context) activityRef.get();
                        if (context != null)
                        {
                            context.unregisterReceiver(this);
                        }
                    }
                    // Cleared only when unregistering did not throw, so a failed attempt leaves
                    // the flag set.
                    registered = false;
                }
                catch (Exception ex)
                {
                    Log.log("ConnectionStateReceiver: unregisterReceiver:  exception");
                    ex.printStackTrace();
                }
            }
        }
        finally
        {
            // Runs even on failure, so after unregister the instance holds no activity and a later
            // register call registers nothing with the system.
            activityRef = null;
        }
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        try
        {
            String action = aIntent.getAction();
            if ("com.oblafen.service.CONNECTION_STATE_CHANGED".equals(action))
            {
                OblafenActivity oblafenActivity = (OblafenActivity) activityRef.get();

                if (oblafenActivity != null)
                {
                    // runOnUiThread runs the task at once when already on the UI thread and posts
                    // it otherwise.
                    oblafenActivity.runOnUiThread(new ConnectionRefreshTask(this));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void refreshConnectionState()
    {
        try
        {
            // Failures are printed so they do not escape from the UI thread task.
            DeviceController.updateConnectionState();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
