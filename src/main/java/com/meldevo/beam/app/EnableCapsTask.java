/*
 * Delayed task that marks the current call's caps as pending, doing nothing if no call is active
 * by then.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.DelayedTask;

/*
 * Enables the caps
 */
class EnableCapsTask extends DelayedTask
{
	final PhoneCallListener owner;

	EnableCapsTask(PhoneCallListener owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void doRun()
	{
		if (owner.activeCall != null)
			owner.activeCall.capsPending = true;
	}
}
