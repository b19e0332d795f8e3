package com.meldevo.beam.app;

import com.meldevo.utils.Log;

/**
 * Runs when the service connection is lost: the binding is dropped, so the next connect binds
 * afresh.
 */
class DisconnectThread implements Runnable
{
	@Override
	public void run()
	{
		Log.log("QuickServiceInit: DisconnectThread: run");
		BeamApp app = BeamApp.getInstance();
		// Without an app instance there is no binding to drop, so the run only logs.
		if(app != null)
			app.killService(false);
	}
}
