package aa.com.summit.beam.controllers;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.model.ContactFlaggedEntry;
import oblafen.contacts.model.ContactEntry;

/**
 * Background task that reloads the controller's contact list and reports back through
 * onContactsFilled, whether or not this run's results were kept.
 */
class FillContactListTask2 extends SafeRunnable {

    final ImportContactsPresenter controller;
    private final boolean delayed;
    private boolean hasMore;

    public FillContactListTask2(final ImportContactsPresenter controller, final boolean delayed) {
        super();
        this.controller = controller;
        this.delayed = delayed;
    }

    @Override
    public void doRun() {
        Log.log("ImportContactsController: FillContactListTask start");
        // A delayed run waits briefly first; an interrupt only cuts the wait short and the load
        // still goes ahead.
        if (delayed) {
            try {
                Thread.sleep(150L);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The shared list is cleared even if this task turns out to be superseded, so a stale run
        // still leaves it empty.
        controller.contacts.clear();
        final ArrayList<ContactFlaggedEntry> newContactList = buildContactEntryList();
        if (newContactList != null && newContactList.size() > 0) {
            // Only the task currently registered as fillTask may publish; a newer task replaces
            // fillTask, so older runs drop their results here.
            if (this == controller.loadTask) {
                controller.contacts.addAll(newContactList);
                controller.loadTask = null;
                Log.log("ImportContactsController: FillContactListTask: allContactList.size()=", newContactList.size());
            } else {
                Log.log("ImportContactsController: FillContactListTask: task not more valid");
            }
        }
        // Called on every path, including an empty load or a superseded task, so the caller always
        // gets a completion signal.
        controller.notifyContactsChanged(hasMore);
    }

    /**
     * Get phone contacts list on the background thread, without blocking UI.
     */
    private ArrayList<ContactFlaggedEntry> buildContactEntryList() {
        Log.log("ImportContactsController: getAllContactList");
        HashMap<Integer, Boolean> idMap = new HashMap<Integer, Boolean>();
        ArrayList<ContactEntry> dbContactList = controller.photoLoader.getAllContacts(delayed, false);
        // A delayed load that returns exactly 50 entries is taken to mean more contacts remain; 49
        // or fewer leaves hasMore false.
        if (delayed && dbContactList != null && dbContactList.size() == 50) {
            hasMore = true;
        }
        ArrayList<ContactFlaggedEntry> contactEntryList = new ArrayList<ContactFlaggedEntry>();
        Log.log("ImportContactsController: getAllContactList: dbContactList.size() =", dbContactList.size());
        try {
            if (dbContactList != null && dbContactList.size() > 0) {
                for (final ContactEntry contactEntry : dbContactList) {
                    ContactFlaggedEntry contactDetails = contactEntry.createFlaggedEntry();
                    // Entries with no display name are skipped, and only the first entry per
                    // contactId is kept, so duplicates from the loader collapse to one.
                    if (contactDetails.displayName != null && !contactDetails.displayName.equals("")) {
                        if (!idMap.containsKey(contactDetails.contactId)) {
                            idMap.put(contactDetails.contactId, true);
                            contactEntryList.add(contactDetails);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("ImportContactsController: getAllContactList: contactEntryList.size() =", contactEntryList.size());
        return contactEntryList;
    }

}
