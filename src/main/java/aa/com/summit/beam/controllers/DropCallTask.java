package aa.com.summit.beam.controllers;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

/**
 * Hangs up the session stored on the controller; meant to run off the UI thread through
 * TaskScheduler.
 */
class DropCallTask extends SafeRunnable {

    final IncomingCallController call;

    DropCallTask(IncomingCallController call) {
        super();
        this.call = call;
    }

    @Override
    public void doRun() {
        VoiceCallHandler.getInstance().hangUpSession(call.session);
    }
}
