/*
 * Runnable posted to the list when the tab is hidden; smoothly scrolls the list back to row 0.
 */
package com.meldevo.beam.views;

class ContactScrollToTopTask
	implements Runnable
{
	final ContactPersonalFragment	owner;



	ContactScrollToTopTask(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void run()
	{
		owner.contactList.smoothScrollToPositionFromTop(0, 0);
	}
}
