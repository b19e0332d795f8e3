/*
 * Task posted by QuickServiceInitializer.connect that, holding the initializer's monitor, requests
 * the one-time fallback if initialisation has not completed when it runs, which leads listeners to
 * receive onServiceDelayed.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class RefreshStatusTask extends DelayedTask
{
	final QuickServiceInitializer service;

	RefreshStatusTask(QuickServiceInitializer service)
	{
		this.service = service;
	}

	@Override
	public void doRun()
	{
		// synchronise on the service
		synchronized(this.service)
		{

			Log.log("QuickServiceInit:RefreshStatusTask: dt=", (System.currentTimeMillis() - this.service.connectTime));
			Log.log("QuickServiceInit:RefreshStatusTask: isInitComplete:", this.service.initComplete);

			// initialisation has not completed yet, request the fallback
			if(!this.service.initComplete)
				this.service.onServiceTimeout();
		}
	}
}
