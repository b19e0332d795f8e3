/*
 * When run, redraws the owner fragment's caller content with false, then refreshes its call state.
 */
package com.meldevo.beam.views;

class RefreshRunnable implements Runnable {
    final DialerInCallFragment owner;

    RefreshRunnable(final DialerInCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshDisplayCallerContent(false);
        owner.refreshCallState();
    }
}
