/*
 * Saves a favourite change in doInBackground through the controller's repository. onPostExecute
 * then asks the controller to refresh its list.
 */
package aa.com.summit.beam.controllers;

import android.os.AsyncTask;

import oblafen.contacts.model.BusinessContactEntry;

/**
 * Stores a business contact's favourite state, with the number chosen for it when one was picked,
 * then reloads the list.
 */
class FavoriteRemoteTask extends AsyncTask<Void, Void, Void> {
    final ContactController controller;
    private final BusinessContactEntry entry;
    private final String number;
    private final boolean favorite;

    public FavoriteRemoteTask(ContactController controller, BusinessContactEntry entry, String number, boolean favorite) {
        this.controller = controller;
        this.entry = entry;
        this.number = number;
        this.favorite = favorite;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The number is matched only when marking as favourite and a non-empty number was given.
        // Clearing a favourite, or a null or "" number, skips this call.
        if (favorite && number != null && !number.equals("")) {
            controller.contactRepository.matchEntry(entry.contactId, number, entry.isCustom);
        }
        // Runs on every execution, with the favourite flag whether it is set or cleared.
        controller.contactRepository.hasEntry(favorite, entry.contactId, entry.isCustom);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after the save; passes true to notifyContactListChanged.
        controller.notifyContactListChanged(true);
    }
}
