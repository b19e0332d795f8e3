package aa.com.summit.beam.controllers;

import android.database.Cursor;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;

import oblafen.contacts.model.ContactFlaggedEntry;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.BroadworksClient;

/**
 * Imports the checked contacts in stages, posting a progress message to the UI thread before each
 * stage and a final result at the end.
 */
class ImportContactListTask extends SafeRunnable {

    final ImportContactsPresenter controller;
    boolean failed = false;
    boolean imported = false;
    public ArrayList<ContactFlaggedEntry> contacts;

    public ImportContactListTask(final ImportContactsPresenter controller, ArrayList<ContactFlaggedEntry> checkedContacts) {
        super();
        this.controller = controller;
        this.contacts = checkedContacts;
    }

    @Override
    public void doRun() {
        Log.log("ImportContactsController: ImportContactListTask start");
        try {
            // Every early exit sets failed, so ImportFinishedTask shows the error toast instead of
            // closing the screen.
            if (contacts == null || contacts.size() == 0) {
                failed = true;
            } else if (controller.activityRef == null || controller.activityRef.get() == null) {
                failed = true;
            } else {
                BroadworksClient client = new BroadworksClient(controller.activityRef.get());
                controller.activityRef.get().runOnUiThread(new ShowImportStep1Task(this));
                Cursor cphonesCursor = client.getCursor();

                try {
                    if (cphonesCursor == null || cphonesCursor.getCount() == 0) {
                        failed = true;
                    } else if (controller.activityRef == null || controller.activityRef.get() == null) {
                        failed = true;
                    } else {
                        controller.activityRef.get().runOnUiThread(new ShowImportStep2Task(this));
                        ArrayList<Integer> idList = new ArrayList<Integer>();
                        // Only contact ids are matched against the queried cursor; other fields of
                        // the checked contacts are not used here.
                        for (ContactFlaggedEntry c : contacts) {
                            idList.add(c.contactId);
                        }
                        ArrayList<ContactEntry> entryList = new ArrayList<ContactEntry>();
                        client.mergeCursor(entryList, idList, cphonesCursor);
                        if (entryList.size() == 0) {
                            failed = true;
                        } else {
                            if (controller.activityRef == null || controller.activityRef.get() == null) {
                                failed = true;
                            } else {
                                controller.activityRef.get().runOnUiThread(new ShowImportStep3Task(this));
                                if (client.isListed(entryList)) {
                                    imported = true;
                                } else {
                                    failed = true;
                                }
                            }
                        }
                    }
                } finally {
                    if (cphonesCursor != null) {
                        cphonesCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            failed = true;
        }
        // The result is posted only while the fragment is still alive; if it is gone, no toast or
        // dismissal happens.
        if (controller.viewRef != null && controller.viewRef.get() != null) {
            controller.activityRef.get().runOnUiThread(new ImportFinishedTask(this));
        }
    }

}
