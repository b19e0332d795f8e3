package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * Loads the business contacts on the scheduler thread and hands them to the controller, but only
 * while this task is still its current fill; the list is then redrawn.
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
        ArrayList businessContacts = controller.contactRepository.getAllContacts(false, true);
        if (this == controller.fillTask) {
            controller.businessContacts = businessContacts != null ? businessContacts : new ArrayList();
            controller.fillTask = null;
            controller.fetching = false;
            controller.notifyContactListChanged(false);
        } else {
            Log.log("ContactBusinessController: ContactFillTask: task not more valid");
        }
    }
}
