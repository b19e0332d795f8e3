/*
 * Delayed task, posted by PhoneCallListener after a call is established, that asks the buddy-list
 * service to discover the "options" caps of the stored Uri.
 */
package com.meldevo.beam.app;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.DelayedTask;

import oblafen.Uri;

/*
 * Discover capabilities task
 */
class DiscoverCapsTask extends DelayedTask
{
	final Uri uri;

	final PhoneCallListener owner;

	DiscoverCapsTask(PhoneCallListener owner, Uri uri)
	{
		super();
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public void doRun()
	{
		DeviceController.getInstance().getBuddyListService()
				.discoverServiceCaps(uri, "options");
	}
}
