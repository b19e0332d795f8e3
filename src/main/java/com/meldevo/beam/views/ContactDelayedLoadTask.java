/*
 * Runnable posted 700 ms after view creation to fill the owning fragment's personal contact list.
 */
package com.meldevo.beam.views;

class ContactDelayedLoadTask
	implements Runnable
{
	final ContactPersonalFragment	owner;



	ContactDelayedLoadTask(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void run()
	{
		owner.contactListController.fillPersonalList(true, false);
	}
}
