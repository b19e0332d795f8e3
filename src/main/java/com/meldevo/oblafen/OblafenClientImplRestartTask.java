/*
 * Delayed task whose run asks the client to restart the application.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.DelayedTask;

class OblafenClientImplRestartTask extends DelayedTask
{
	@Override
	public void doRun()
	{
		
		client.restartApplication();
	}

	final OblafenClientImpl client;
	
	OblafenClientImplRestartTask(OblafenClientImpl impl)
	{
		super();
		this.client = impl;
	}
}
