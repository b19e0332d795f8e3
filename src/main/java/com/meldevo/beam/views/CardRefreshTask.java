/*
 * Run on the UI thread by refreshIfMatched; it posts an AdapterRefreshTask to the fragment's
 * handler 1.5 seconds later.
 */
package com.meldevo.beam.views;

class CardRefreshTask implements Runnable {
    final ContactCardFragment fragment;

    CardRefreshTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.postDelayed(new AdapterRefreshTask(this), 1500);
    }
}
