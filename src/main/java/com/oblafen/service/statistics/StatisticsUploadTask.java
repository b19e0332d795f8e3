/*
 * Queued by StatisticsController.uploadInBackground on the task scheduler; when run, it calls
 * uploadStatistics with the stored controller and context and discards the boolean result.
 */
package com.oblafen.service.statistics;

import android.content.Context;

import com.meldevo.utils.DelayedTask;

class StatisticsUploadTask extends DelayedTask {

    final StatisticsController controller;
    final Context context;

    StatisticsUploadTask(final StatisticsController controller, final Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void doRun() {
        controller.uploadStatistics(context);
    }
}
