/*
 * Posted 100 ms after a fresh import screen is created, to switch the presenter's loading flag on.
 */
package com.meldevo.beam.views;

class StartImportRunnable implements Runnable {
    final ImportContactsFragment fragment;

    StartImportRunnable(ImportContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactsPresenter.setLoading(true);
    }
}
