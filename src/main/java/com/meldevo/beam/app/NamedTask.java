package com.meldevo.beam.app;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;

/**
 * Shows the name it was given as a toast; a task without a name shows none.
 */
public class NamedTask extends DelayedTask
{
	private final String name;

	public NamedTask(String name)
	{
		this.name = name;
	}

	@Override
	public void doRun()
	{
		// A task built with a null name does nothing when it runs.
		if(this.name != null)
			UIController.showToast(this.name, false, false);
	}
}
