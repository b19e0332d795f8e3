package com.meldevo.beam.app;

import aa.com.summit.beam.controllers.StartupController;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

/**
 * Session events of the app: the sign-in actions and the outgoing calls taken over from the phone.
 */
public class LifecycleManager
{
	public void onSignedIn()
	{
		Log.log("LifecycleManager: onSignedIn");
		StartupController controller = StartupController.getInstance();
		// Sign-in actions run only when the startup controller exists; otherwise the event is only
		// logged.
		if(controller != null)
			controller.performSignInActions();
	}

	public void onOutgoingCall(String number, boolean intercepted)
	{
		Log.log("LifecycleManager: onOutgoingCall: number=", number, ", intercepted=", intercepted);
	}

	public boolean isOnCall()
	{
		VoiceCallHandler handler = VoiceCallHandler.getInstance();
		// Without a call handler the app counts as not on a call.
		return handler != null && handler.isInCall();
	}
}
