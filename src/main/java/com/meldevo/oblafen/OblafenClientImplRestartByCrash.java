/*
 * Restarts the application by crashing on purpose: run installs a process-wide uncaught-exception
 * handler and then throws, and that handler schedules the stored PendingIntent through an alarm
 * 2000 ms later before exiting the process with status 2.
 */
package com.meldevo.oblafen;

import android.app.PendingIntent;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class OblafenClientImplRestartByCrash
	implements Runnable
{

	@Override
	public void run()
	{
		Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				Log.logMessage(new Object[] {
					"OblafenClient: uncaughtException"
				});
				ex.printStackTrace();
				UIController.scheduleAlarmDelayed(client.context, 2000L, intent);
				System.exit(2);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		// The throw must come after the handler is installed; it reaches that handler when the
		// calling thread has no handler of its own.
		throw new NullPointerException("intentional restart");
	}

	final OblafenClientImpl client;
	final PendingIntent intent;
	
	OblafenClientImplRestartByCrash(OblafenClientImpl impl, PendingIntent pendingintent)
	{
		super();
		client = impl;
		intent = pendingintent;
	}
}
