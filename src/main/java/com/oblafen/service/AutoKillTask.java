/*
 * Timer task that, if it fires while still active, shuts down the service when that is still
 * reachable and then exits the process. cancel() clears the active flag before cancelling, so a
 * run that starts afterwards does nothing.
 */
package com.oblafen.service;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class AutoKillTask extends TimerTask {
    private boolean active = true;
    /**
     * Held weakly, so a pending timer does not keep the service reachable; run() copes with it
     * having been collected.
     */
    private final WeakReference serviceRef;

    AutoKillTask(OblafenService serviceRef) {
        this.serviceRef = new WeakReference(serviceRef);
    }

    @Override
    public void run() {
        Log.log("OblafenService: AutoKillTask");
        if (this.active) {
            OblafenService service = (OblafenService) this.serviceRef.get();
            if (service != null) {
                service.shutdown();
            }
            System.exit(0);
            throw new RuntimeException("Max execution timer expired. Need to restart and revalidate license");
        }
    }

    @Override
    public boolean cancel() {
        this.active = false;
        return super.cancel();
    }
}
