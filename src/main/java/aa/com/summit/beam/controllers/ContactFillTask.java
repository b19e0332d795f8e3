package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactEntry;

/**
 * Loads the business contacts and favorites on the scheduler thread and hands them to the controller
 * and its list's adapter, but only while this task is still its current fill; the list is then
 * redrawn.
 */
class ContactFillTask extends DelayedTask {

    final ContactController controller;
    private final boolean showDialog;
    private final boolean allowAnimation;

    ContactFillTask(ContactController controller, boolean showDialog, boolean allowAnimation) {
        this.controller = controller;
        this.showDialog = showDialog;
        this.allowAnimation = allowAnimation;
    }

    @Override
    public void doRun() {
        Log.log("ContactBusinessController: ContactFillTask start: showDialog=", showDialog, ", allowAnimation=", allowAnimation);
        ArrayList favorites = new ArrayList();
        for (ContactEntry entry : (ArrayList<ContactEntry>) controller.contactRepository.getContactList(true)) {
            favorites.add(entry.createBaseEntry());
        }
        ArrayList businessContacts = new ArrayList();
        for (ContactEntry entry : (ArrayList<ContactEntry>) controller.contactRepository.getAllContacts(false, true)) {
            businessContacts.add(entry.createCopyableEntry());
        }
        // one placeholder row, at the top, per four favorites
        for (int row = 0; row < Math.ceil(favorites.size() / 4.0); row++) {
            // For example, 0 favorites add no placeholder, 4 add one and 5 add two; each goes in
            // at index 0, ahead of every contact.
            BusinessContactEntry placeholder = new BusinessContactEntry();
            placeholder.isPlaceholder = true;
            businessContacts.add(0, placeholder);
        }
        // If a newer fill replaced this task while it ran, its results are dropped, so an older
        // load cannot overwrite a newer one.
        if (this == controller.fillTask) {
            controller.businessContacts = businessContacts;
            controller.favorites = favorites;
            // The listener is held weakly and may be absent or already collected.
            if (controller.listenerRef != null && controller.listenerRef.get() != null) {
                controller.listenerRef.get().setContacts(businessContacts);
            }
            // Clearing fillTask and fetching marks that no fill is in progress.
            controller.fillTask = null;
            controller.fetching = false;
            controller.notifyContactListChanged(false);
        } else {
            Log.log("ContactBusinessController: ContactFillTask: task not more valid");
        }
    }
}
