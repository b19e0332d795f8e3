/*
 * Posted 100 ms after a fresh creation without the delay argument; starts the first fill of the
 * business list with (true, false).
 */
package com.meldevo.beam.views;

class ImmediateLoadTask implements Runnable {
    final ContactBusinessFragment fragment;

    ImmediateLoadTask(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactLoader.fillBusinessContactList(true, false);
    }
}
