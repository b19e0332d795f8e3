/*
 * Asks the owner's in-call fragment to refresh its call state if the weak reference is set and
 * still alive; otherwise it does nothing.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.DialerInCallFragment;

import com.meldevo.utils.DelayedTask;

class StopAnimationTask extends DelayedTask {
	final DialerInCallController owner;

	StopAnimationTask(DialerInCallController DialerInCallController) {
		this.owner = DialerInCallController;
	}

	@Override
	public void doRun() {
		if (this.owner.transferViewRef != null
				&& this.owner.transferViewRef.get() != null) {
			((DialerInCallFragment) this.owner.transferViewRef.get())
					.refreshCallState();
		}
	}
}
