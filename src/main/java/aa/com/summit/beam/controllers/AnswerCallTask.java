package aa.com.summit.beam.controllers;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class AnswerCallTask extends SafeRunnable {

    final IncomingCallController call;
    final boolean endCall;
    final boolean keepAudio;

    AnswerCallTask(IncomingCallController call, boolean endCall, boolean keepAudio) {
        super();
        this.call = call;
        this.endCall = endCall;
        this.keepAudio = keepAudio;
    }

    @Override
    public void doRun() {
        // With endCall set, the regular call path answers; otherwise the invitation is accepted,
        // and keepAudio is passed on.
        if (endCall) {
            (VoiceCallHandler.getInstance()).answerRegularCall();
        } else {
            (VoiceCallHandler.getInstance()).acceptInvitation(this.keepAudio);
        }
    }
}
