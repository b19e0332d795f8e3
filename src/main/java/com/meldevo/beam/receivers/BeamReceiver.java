/*
 * Calls BeamApp.shutdown when the com.meldevo.beam.shutdown action arrives; any other action is
 * only logged.
 */
package com.meldevo.beam.receivers;

import com.meldevo.beam.app.BeamApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Handles the app shutdown broadcast.
 */
public class BeamReceiver extends BroadcastReceiver
{
	public final static String logTag = BeamReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = "";
		try
		{
			action = intent.getAction();
			Log.logMessage(logTag, " onReceive: action: ", action);

			// A null action throws here and is caught below, so only a stack trace results.
			if(action.equals("com.meldevo.beam.shutdown"))
			{
				BeamApp.shutdown();
			}
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
	}
}
