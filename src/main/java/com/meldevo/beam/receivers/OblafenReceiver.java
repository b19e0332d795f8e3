/*
 * Receives oblafen service broadcasts. A connection state change is handled here; every other
 * action goes to the application's OblafenReceiverHandler after the app has been made ready. The
 * time spent is logged at the end, even when handling threw.
 */
package com.meldevo.beam.receivers;

import com.meldevo.beam.app.BeamApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

public class OblafenReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        String action = aIntent.getAction();
        long startTime = System.currentTimeMillis();
        Log.logMessage("OblafenReceiver: onReceive: action=", action);

        Log.logIntent(aIntent);

        try
        {
            if ("com.oblafen.service.CONNECTION_STATE_CHANGED".equals(action))
            {
                handleSignedInState(aContext, aIntent);
            }
            else
            {
                // The application context is cast to BeamApp. When no instance exists yet, init
                // and connectToService(true) run before the hub is fetched, so a broadcast that
                // starts the process still reaches the hub.
                BeamApp beamApplication = (BeamApp)aContext.getApplicationContext();
                if (BeamApp.getInstance() == null)
                {
                    Log.logMessage("OblafenReceiver: BeamApp.getInstance() == null init()");
                    beamApplication.init();
                    beamApplication.connectToService(true);
                }

                OblafenReceiverHandler oblafenReceiverHub = beamApplication.getReceiverHub();

                if (oblafenReceiverHub != null)
                {
                    oblafenReceiverHub.onReceive(aContext, aIntent);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Log.logMessage("OblafenReceiver: onReceive: done, duration=", System.currentTimeMillis() - startTime);
    }

    private void handleSignedInState(Context aContext, Intent aIntent)
    {
        // Only the exact signed_in state with an active session reaches onSignedIn; a missing
        // extra or any other state is ignored.
        String state = aIntent.getStringExtra("state");
        if ("signed_in".equals(state))
        {
            if (BeamApp.isSessionActive())
            {
                BeamApp.getLifecycleManager().onSignedIn();
            }
        }
    }
}
