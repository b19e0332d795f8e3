/*
 * When run and the owning controller is not paused, clears its isClosing flag and asks
 * HomeFragmentsViewsController to hide the in-call dialer fragment, passing the visible flag on;
 * while paused it does nothing.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class DialerInCallTask extends DelayedTask {
	final DialerInCallController owner;
	final boolean visible;

	DialerInCallTask(DialerInCallController DialerInCallController,
			boolean visible) {
		this.owner = DialerInCallController;
		this.visible = visible;
	}

	@Override
	public void doRun() {
		if (!owner.isPaused) {
			owner.isClosing = false;
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), this.visible);
		}
	}
}
