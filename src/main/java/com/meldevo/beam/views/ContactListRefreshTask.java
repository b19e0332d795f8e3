/*
 * Delayed task that refreshes the fragment's search results by calling fillSearchContactList(true)
 * on its presenter when it runs.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class ContactListRefreshTask extends DelayedTask {
    final UpdateBusinessContactFragment fragment;

    ContactListRefreshTask(UpdateBusinessContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        fragment.contactPresenter.fillSearchContactList(true);
    }
}
