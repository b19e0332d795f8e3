/*
 * Runs the first contact list load by calling fillContactList(true, false); the fragment posts it
 * 100 ms after building its view.
 */
package com.meldevo.beam.views;

class DelayedContactLoadRunnable implements Runnable {
    final UpdateBusinessContactFragment fragment;

    DelayedContactLoadRunnable(UpdateBusinessContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactPresenter.fillContactList(true, false);
    }
}
