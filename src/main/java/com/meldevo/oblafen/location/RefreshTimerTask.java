/*
 * Timer task that, on each tick, hands the service's shared runnable to TaskScheduler with zero
 * delay, leaving the location work to LocationPostTask and then LocationSetupTask on the main
 * thread.
 */
package com.meldevo.oblafen.location;

import com.meldevo.utils.TaskScheduler;

import java.util.TimerTask;

/**
 * Timer task that refreshes location data periodically.
 *
 */
class RefreshTimerTask
    extends TimerTask {

    /**
     * Strong reference: the scheduled task keeps the service reachable until it is cancelled.
     */
    final LocationServiceImpl service;

    RefreshTimerTask(LocationServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {

        try {
            TaskScheduler.schedule(service.runnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
