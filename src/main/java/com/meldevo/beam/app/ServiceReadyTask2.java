/*
 * Task that calls onServiceDelayed on each listener registered with the initializer;
 * onServiceTimeout runs or posts it.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.DelayedTask;

class ServiceReadyTask2 extends DelayedTask
{
	final QuickServiceInitializer service;

	ServiceReadyTask2(QuickServiceInitializer service)
	{
		this.service = service;
	}

	@Override
	public void doRun()
	{
		ServiceInitListener[] listeners = this.service.getListeners();
		for(int i = 0; i < listeners.length; i++)
			listeners[i].onServiceDelayed();
	}
}
