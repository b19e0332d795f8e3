/*
 * Sets the client's ignoreHiPriInterfaceSetup flag and only then calls resumeSignin with the flags
 * given at construction.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.DelayedTask;

class ResumeSignInTask extends DelayedTask
{
	@Override
	public void doRun()
	{
		
		final OblafenClientImpl oblafenClientImpl = client;
		oblafenClientImpl.ignoreHiPriInterfaceSetup = true;
		client.resumeSignin(flags);
	}

	final OblafenClientImpl client;
	
	private final int flags;
	
	ResumeSignInTask(OblafenClientImpl impl, int flags)
	{
		super();
		this.client = impl;
		
		this.flags = flags;
	}
}
