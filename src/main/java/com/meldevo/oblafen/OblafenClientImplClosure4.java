package com.meldevo.oblafen;

import com.meldevo.utils.DelayedTask;

/**
 * Runs restartApplication on the client when the delayed task fires.
 */
class OblafenClientImplClosure4 extends DelayedTask
{
	@Override
	public void doRun()
	{
		
		final OblafenClientImpl oblafenClientImpl = client;
		oblafenClientImpl.restartApplication();
	}

	final OblafenClientImpl client;
	
	OblafenClientImplClosure4(OblafenClientImpl impl)
	{
		super();
		this.client = impl;
	}
}
