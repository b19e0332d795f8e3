package com.meldevo.beam.views;

/**
 * Tells the card adapter that its data needs to be refreshed.
 */
class AdapterRefreshTask implements Runnable {
    final CardRefreshTask refreshTask;

    AdapterRefreshTask(CardRefreshTask task) {
        refreshTask = task;
    }

    @Override
    public void run() {
        // Runs on the posting thread, so post it to the main thread; adapter notifications must
        // happen there.
        refreshTask.fragment.cardAdapter.notifyDataSetChanged();
    }
}
