package com.meldevo.beam.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The messaging service as its host creates it, before the sync service it binds is there.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

	/**
	 * Passes when create() and destroy() throw nothing without a sync service binder.
	 */
	@Test
	public void isCreatedBeforeTheSyncServiceIsThere() {
		// no binder is given for the sync service's bind: its connection comes without a sync
		// manager, and the creation goes on
		Robolectric.buildService(MessagingService.class).create().destroy();
	}
}
