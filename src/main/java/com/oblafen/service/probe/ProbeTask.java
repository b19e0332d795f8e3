/*
 * Timer task that runs the controller's test suite while holding only a weak reference, so the
 * timer does not keep the controller alive; once the controller is collected, the task cancels
 * itself.
 */
package com.oblafen.service.probe;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ProbeTask extends TimerTask
{
	private final WeakReference	controller;

	ProbeTask(final ProbeController c)
	{
		super();
		this.controller = new WeakReference(c);
	}

	@Override
	public void run()
	{
		try
		{
			final ProbeController c = (ProbeController) controller.get();
			if (c == null)
			{
				this.cancel();
			}
			else
			{
				c.runTestSuite();
			}
		}
		catch (final Throwable t)
		{
			t.printStackTrace();
		}
	}
}
