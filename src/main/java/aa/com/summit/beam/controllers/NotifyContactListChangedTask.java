/*
 * Runs on the UI thread after a contact list load. It refreshes the ContactPersonalAdapter, ends
 * the loading state and toggles the fragment's empty view. The notify flag tells it whether
 * another full load was queued just before it, in
 * ContactPersonalController.notifyContactListChanged.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

import aa.com.summit.beam.adapter.ContactPersonalAdapter;
import com.meldevo.beam.views.ContactPersonalFragment;

/**
 * This class is notifying the adapter and the views that the contact list changed.
 */
class NotifyContactListChangedTask extends DelayedTask {
    final ContactPersonalController owner;
    /**
     * True when a follow-up load is still pending. In that case the loading state and the empty
     * view are left for that load's own notify to settle.
     */
    final boolean notify;

    NotifyContactListChangedTask(ContactPersonalController owner, boolean notifyAdapter) {
        this.owner = owner;
        this.notify = notifyAdapter;
    }

    /**
     * Notifies the views based on the refreshed contact list.
     */
    @Override
    public void doRun() {

        if (this.owner.adapterRef != null && this.owner.adapterRef.get() != null) {

            ((ContactPersonalAdapter) this.owner.adapterRef.get()).notifyDataSetChanged();
        }


        // Only the final notify sets loading to false and hides the parent loading container,
        // through updateFragmentState.
        if (!this.notify) {
            this.owner.loading = false;

            this.owner.updateFragmentState();
        }


        if (this.owner.fragmentRef.get() != null) {
            // Shows the empty view only for an empty list with no follow-up load pending. A first
            // page of 50 that is followed by a full load never shows it.
            if ((this.owner.favorites == null || this.owner.favorites.size() == 0) && !this.notify) {
                ((ContactPersonalFragment) this.owner.fragmentRef.get()).setEmptyVisible(true);
            } else {
                ((ContactPersonalFragment) this.owner.fragmentRef.get()).setEmptyVisible(false);
            }
        }
    }
}
