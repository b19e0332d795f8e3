/*
 * Posted 700 ms after creation when the arguments ask for a delay; starts the first fill of the
 * business list with (true, false).
 */
package com.meldevo.beam.views;

class DelayedLoadTask implements Runnable {
    final ContactBusinessFragment fragment;

    DelayedLoadTask(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactLoader.fillBusinessContactList(true, false);
    }
}
