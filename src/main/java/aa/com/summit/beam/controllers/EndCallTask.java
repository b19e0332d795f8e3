package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.PreferenceKey;

import com.meldevo.utils.SafeRunnable;

class EndCallTask extends SafeRunnable {

    final IncomingCallController call;
    final boolean connected;

    EndCallTask(IncomingCallController call, boolean connected) {
        super();
        this.call = call;
        this.connected = connected;
    }

    @Override
    public void doRun() {
        // Marked ended before dismissing, so later endCall calls post nothing more.
        call.callEnded = true;
        // connected is false when the call was accepted and true when it was declined or ended.
        call.settings.removeFragmentIfShown(PreferenceKey.INCOMING_CALL.name(), connected);

    }
}
