/*
 * Debounced search step that the main fragment posts 250 ms after a non-empty edit; runs the
 * search controller's fillList.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class ContactRefreshTask
	extends DelayedTask
{
	final ContactMainFragment	owner;



	ContactRefreshTask(final ContactMainFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void doRun()
	{
		owner.searchController.fillList(true);
	}
}
