/*
 * UI-thread step posted by the presenter after the contact list changes: it refreshes the adapter,
 * may end the loading state, and shows or hides the empty-list title. loadFinished is the
 * presenter's firstScreen flag, which is true when a full load has just been started.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.ImportContactsAdapter;
import com.meldevo.beam.views.ImportContactsFragment;
import com.meldevo.utils.DelayedTask;

class ContactListNotifier extends DelayedTask {
    final ImportContactsPresenter owner;
    final boolean loadFinished;

    ContactListNotifier(ImportContactsPresenter owner, boolean loadFinished) {
        this.owner = owner;
        this.loadFinished = loadFinished;
    }

    @Override
    public void doRun() {
        if (this.owner.adapterRef != null && this.owner.adapterRef.get() != null) {
            ((ImportContactsAdapter) this.owner.adapterRef.get()).notifyDataSetChanged();
        }

        // When loadFinished is true a further load is already running, so the spinner stays on;
        // otherwise loading ends here.
        if (!this.loadFinished) {
            this.owner.loading = false;
            this.owner.updateLoadingView();
        }

        if (this.owner.viewRef.get() != null) {
            // Example: empty list with loadFinished false shows the empty title; any entries, or a
            // load still in flight, hide it.
            if (this.owner.contacts != null && this.owner.contacts.size() != 0 || this.loadFinished) {
                ((ImportContactsFragment) this.owner.viewRef.get()).setEmptyTitleVisible(false);
            } else {
                ((ImportContactsFragment) this.owner.viewRef.get()).setEmptyTitleVisible(true);
            }
        }

    }

}
