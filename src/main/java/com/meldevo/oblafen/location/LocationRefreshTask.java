/*
 * Timer task body that calls refreshLocation on a GPlayLocationServiceImpl. It holds the service
 * only weakly, so the scheduled task does not keep it reachable, and once the service is collected
 * each run does nothing.
 */
package com.meldevo.oblafen.location;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Timer task that refreshes location data periodically.
 *
 */
class LocationRefreshTask
    extends TimerTask {

    /**
     * Raw type, so run casts the result of get().
     */
    private WeakReference ref;

    public LocationRefreshTask(GPlayLocationServiceImpl impl) {
        ref = new WeakReference(impl);
    }

    @Override
    public void run() {

        // Catching Throwable keeps any failure from propagating out of run into the scheduling
        // thread.
        try {
            Log.log("GPlayLocationServiceImpl: refresh task: run");
            GPlayLocationServiceImpl impl = (GPlayLocationServiceImpl) ref.get();
            if (null != impl)
                impl.refreshLocation();

        } catch (Throwable th) {
            th.printStackTrace();
        }

    }
}
