/*
 * Intercepts outgoing call broadcasts and replaces the platform call with the app's own video or
 * voice call screen. This happens only when the oblafen service is running, isNotOtt holds, VoLTE
 * calling is available and no call is active. Each broadcast passes three gates in order: the
 * one-shot pending mark set by markCallPending, the excluded-number list, and then the action and
 * service checks. The pending mark and its timestamp are static, so every instance and every
 * outside caller share them.
 */
package com.meldevo.beam.receivers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.HomeActivityController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.VideoCallFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class BeamCallReceiver extends BroadcastReceiver
{
	private static String logTag = "BeamCallReceiver";
	/**
	 * Master switch checked before any interception work; when false, outgoing calls pass through
	 * untouched.
	 */
	private static boolean interceptEnabled = true;

	/**
	 * Set by markCallPending and cleared by the next shouldIgnoreCall, whatever that call decides.
	 */
	private static boolean callPending;
	private static long callTimestamp;

	//Numbers that are never intercepted
	private static final String[] excludedNumbers = {"911"};

	/**
	 * An outside piece of code can use this to notify us if it has initiated a new
	 * call.  The next outgoing call broadcast within 1.5 seconds is then not intercepted.
	 */
	public static void markCallPending()
	{
		callPending = true;
		callTimestamp = System.currentTimeMillis();
	}

	/**
	 * If we detect that an outside entity started the call, then we do not intercept.
	 * @return true if we are to ignore this call, false otherwise.
	 */
	private static boolean shouldIgnoreCall()
	{
		boolean ignoreThisCall = false;
		// Example: marked at t=1000 ms and checked at t=2200 gives 1200 < 1500, so the call is
		// ignored. At t=2600 the gap is 1600, so the call is handled, and the mark is cleared in
		// both cases.
		if (callPending)
		{
			//The pending mark only applies to a call that comes within 1.5 seconds.
			if ((System.currentTimeMillis() - callTimestamp) < 1500)
			{
				ignoreThisCall = true;
			}
			callPending = false;
			callTimestamp = 0;
		}
		else
		{
			ignoreThisCall = false;
		}

		Log.log(logTag + ": ignoreThisCall: ", ignoreThisCall);
		return ignoreThisCall;
	}

	@Override
	public void onReceive (final Context aContext, Intent aIntent)
	{
		try
		{
			if (!HomeActivityController.isHomeActivityEnabled(aContext))
			{
				Log.logMessage(logTag, ": onReceive: home activity is disabled, return");
				return;
			}
			String number = aIntent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			String action = aIntent.getAction();
			boolean isVideoCall = aIntent.getBooleanExtra("com.android.phone.extra.video", false);

			Log.logMessage(logTag,  ": onReceive: number=", number, ", action=", action, ", isVideoCall=", isVideoCall);
			Log.logIntent(aIntent);

			// This is checked before the action test, so any broadcast that reaches here consumes
			// a pending mark, not only a new outgoing call.
			if (shouldIgnoreCall())
			{
				Log.logMessage(logTag, ": onReceive: ignore event, do not intercept");
			}
			else if (isExcludedNumber(number))
			{
				Log.log(logTag, ": onReceive: number is excluded, do not intercept: ", number);
			}
			else
			{
				if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
				{
					Log.log(logTag, ": onReceive: intercept = ", interceptEnabled);
					if (interceptEnabled)
					{
						boolean isServiceRunning = UIController.isServiceRunning(aContext, "com.oblafen.service.OblafenService");
						boolean isVolteCallingAvailable = AvatarUtils.isVolteCallingAvailable(aContext);

						Log.log(logTag, ": onReceive: isServiceRunning=", isServiceRunning, ", isVolteCallingAvailable=", isVolteCallingAvailable);

						if (!isServiceRunning)
						{
							Log.log(logTag, ": onReceive: the oblafen service is not running, abort");
						}
						else
						{
							boolean isEnhancedClient = BeamApp.getInstance().isNotOtt();
							Log.log(logTag, ": onReceive: isEnhancedClient=", isEnhancedClient);

							if (!isEnhancedClient)
							{
								Log.log(logTag, ": onReceive: is OTT client, not aborting call broadcast");
							}
							else if(!isVolteCallingAvailable)
							{
								Log.log(logTag, ": onReceive: Enhanced client is not available to place call");
							}
							else
							{
								// The lifecycle manager is told about the call before isOnCall is
								// read, so that query sees the state after this notification.
								BeamApp.getLifecycleManager().onOutgoingCall(number, true);
								boolean isOnCall = BeamApp.getLifecycleManager().isOnCall();

								Log.logMessage(logTag, ": number=", number, ", isOnCall=", isOnCall);
								// With a call already active the broadcast is left alone and the
								// dialer places the call as usual.
								if (isOnCall)
								{
									Log.logMessage("BeamCallReceiver: call is active, ignore");
								}
								else
								{
									// Nulling the result data tells the platform not to place the
									// call, and aborting stops lower-priority receivers of this
									// ordered broadcast. The app then opens its own screen for the
									// number.
									setResultData(null);
									abortBroadcast();

									if (isVideoCall)
									{
										HomeActivity.launchVideoCall(aContext, VideoCallFragment.createSessionBundle(null, null, number));
									}
									else
									{
										HomeActivity.launchVoiceCall(aContext, DialerInCallFragment.createArguments(null, null, number, true, false));
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure is only printed; unless abortBroadcast already ran, the call proceeds
			// normally.
			ex.printStackTrace();
		}
	}

	private boolean isExcludedNumber(String aNumber)
	{
		boolean retVal = false;

		// Matching uses exact string equality, so a null number or a number with added characters
		// such as a prefix is not excluded.
		for (String token : excludedNumbers)
		{
			if (token.equals(aNumber))
			{
				retVal = true;
				break;
			}
		}

		return retVal;
	}
}
