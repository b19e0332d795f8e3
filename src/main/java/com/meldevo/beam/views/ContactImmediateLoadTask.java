/*
 * Runnable posted 100 ms after view creation, when delayed loading is not requested, to fill the
 * personal contact list.
 */
package com.meldevo.beam.views;

class ContactImmediateLoadTask
	implements Runnable
{
	final ContactPersonalFragment	owner;



	ContactImmediateLoadTask(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void run()
	{
		owner.contactListController.fillPersonalList(true, false);
	}
}
