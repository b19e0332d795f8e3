package com.meldevo.oblafen.location;

import com.meldevo.utils.DelayedTask;

/**
 * Runs from the task scheduler on a background thread and hands the actual setup over to the main
 * looper.
 */
class LocationPostTask
    extends DelayedTask {

    final LocationServiceImpl service;

    LocationPostTask(LocationServiceImpl service) {
        this.service = service;
    }

    @Override
    public void doRun() {

        // post the location setup to the main thread
        service.handler.post(new LocationSetupTask(this));
    }
}
