package aa.com.summit.beam.controllers;

import com.meldevo.utils.SafeRunnable;

/**
 * Lets configureVideoLayout run on the UI thread through SafeRunnable.
 */
class ApplyVideoLayoutTask extends SafeRunnable {
    final IncomingCallController call;

    ApplyVideoLayoutTask(IncomingCallController call) {
        super();
        this.call = call;
    }

    @Override
    public void doRun() {

        call.configureVideoLayout();
    }

}
