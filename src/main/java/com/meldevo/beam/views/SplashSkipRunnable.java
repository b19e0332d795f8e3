/*
 * Delayed task that, when run, asks the BeamApp singleton to connect to its service, passing true.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;

import com.meldevo.utils.DelayedTask;

class SplashSkipRunnable extends DelayedTask {
    final SplashActivity splashActivity;
    SplashSkipRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void doRun() {
        BeamApp.getInstance().connectToService(true);
    }
}
