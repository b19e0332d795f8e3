/*
 * Delayed task whose run calls the client's subscribeToMwi.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.DelayedTask;

class OblafenClientImplMwiSubscribeTask extends DelayedTask
{
	@Override
	public void doRun()
	{
		
		client.subscribeToMwi();
	}

	final OblafenClientImpl client;
	
	OblafenClientImplMwiSubscribeTask(OblafenClientImpl impl)
	{
		super();
		this.client = impl;
	}
}
