package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/*
 * A task to fire the onMMSReceived event
 */
class MmsEventTask extends DelayedTask
{
	/**
	 * Runs the cleanup hook of the current activity. Only OblafenActivity and OblafenListActivity get
	 * it; any other activity, or none, is ignored.
	 */
	@Override
	public void doRun()
	{
		/*
		 * Log message
		 */
		Log.logMessage("MMSReceiver: fire onMMSReceived event");
		/*
		 * Get current activity
		 */
		Activity activity = UIController.getCurrentActivity();
		/*
		 * Check if activity is of interest
		 */
		if(activity instanceof OblafenActivity)
			((OblafenActivity)activity).onCleanup();
		else if(activity instanceof OblafenListActivity)
			((OblafenListActivity)activity).onCleanup();
	}
}
