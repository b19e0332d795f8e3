/*
 * Runs on the UI thread, posted by UIEventListenerImpl.onVideoOfferDialog, and decides whether an
 * incoming video offer becomes a queued incoming-video-call screen. The decision depends on two
 * things: the app mode reported by BeamApp and the session's video media type.
 */
package aa.com.summit.beam.listeners;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.IncomingVideoCallOfferFragment;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import android.os.Bundle;

import oblafen.mmtel.MMtelSession;

/**
 * @class IncomingVideoCallRunnable
 *
 * @brief Runnable class to be executed when a video offer dialog is received by the application.
 */
class IncomingVideoCallRunnable implements Runnable {
    final UIEventListenerImpl owner;
    final MMtelSession session;
    final int callIndex;

    IncomingVideoCallRunnable(UIEventListenerImpl owner, MMtelSession session, int callIndex) {
        this.owner = owner;
        this.session = session;
        this.callIndex = callIndex;
    }

    @Override
    public void run() {
        // The offer screen is queued only when the media type matches the value checked for the
        // current mode: 0 when isNotOtt is true, 3 otherwise. Any other value drops the offer and
        // queues nothing.
        if(BeamApp.getInstance().isNotOtt()) {
            if(session.getVideoMediaType() == 0) {
                Bundle args = IncomingVideoCallOfferFragment.buildArguments(session, callIndex);
                HomeFragmentsViewsController.getInstance().queueFragment(
                        ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), args, true);
            }
        } else {
            if(session.getVideoMediaType() == 3) {
                Bundle args = IncomingVideoCallOfferFragment.buildArguments(session, callIndex);
                HomeFragmentsViewsController.getInstance().queueFragment(
                        ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), args, true);
            }
        }
    }
}
