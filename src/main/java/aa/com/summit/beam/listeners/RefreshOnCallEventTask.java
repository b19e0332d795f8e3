package aa.com.summit.beam.listeners;

import android.app.Activity;

import com.meldevo.portal.controllers.PortalListener;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class RefreshOnCallEventTask extends DelayedTask {
	@Override
	public void doRun() {
		// Let the current activity refresh itself if it listens for portal events.
		Activity act = UIController.getCurrentActivity();
		Log.log("UIEventListenerImpl: RefreshOnCallEvent: doRun: CurrentActivity =", act);
		// instanceof is false for null, so nothing happens when there is no current activity or it
		// is not a PortalListener.
		if (act instanceof PortalListener) {
			((PortalListener) act).onPortalEvent();
		}
	}
}
