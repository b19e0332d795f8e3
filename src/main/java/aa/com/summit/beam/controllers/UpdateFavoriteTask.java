package aa.com.summit.beam.controllers;

import android.os.AsyncTask;

import java.util.ArrayList;

import aa.com.summit.beam.adapter.ContactPersonalAdapter;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;

/**
 * This class is storing a changed favorite state and updating the controller's lists.
 */
class UpdateFavoriteTask extends AsyncTask {

    final ContactPersonalController owner;
    private final BusinessContactEntry entry;
    private final String name;
    private final boolean adding;

    public UpdateFavoriteTask(ContactPersonalController owner, BusinessContactEntry contactEntry, String newNumber, boolean isFavorite) {
        this.owner = owner;
        this.entry = contactEntry;
        this.name = newNumber;
        this.adding = isFavorite;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The adapter reads the same lists while the list view draws, so they are changed on the UI
        // thread, right before the notify.
        updateInBackground();
        onUpdateDone((Void) result);
    }

    /**
     * Stores the favorite state, updates the favorite list and the placeholder rows and passes
     * them to the adapter.
     *
     * @param params Set of type `Void`
     * @return Returns always `null` by the end of the method
     */
    protected Void updateInBackground(Void... params) {
        if (this.adding) {
            // The chosen number is stored only when one was picked; a null or empty value keeps
            // the stored number.
            if (this.name != null && !this.name.equals("")) {

                this.owner.db.matchEntry(this.entry.contactId, this.name, this.entry.isCustom);
            }
            this.owner.db.hasEntry(this.adding, this.entry.contactId, this.entry.isCustom);

            ContactDetail changedEntry = null;
            for (ContactDetail item : (ArrayList<ContactDetail>) this.owner.contacts) {
                if (item.contactId == this.entry.contactId) {
                    changedEntry = item;
                    break;
                }
            }

            // Removes an existing copy first so the same contact is never listed twice. If there
            // is none, removing null changes nothing.
            this.owner.contacts.remove(changedEntry);

            // Finds the first entry whose name sorts at or after this one, keeping the list in
            // display-name order. Example: adding "Bob" to [Al, Cy] puts it at index 1.
            int newIndex = -1;
            for (ContactDetail contact : (ArrayList<ContactDetail>) this.owner.contacts) {
                // Uses plain String comparison, which is case-sensitive.
                if (contact.displayName.compareTo(this.entry.displayName) >= 0) {
                    newIndex = this.owner.contacts.indexOf(contact);
                    break;
                }
            }

            ContactDetail newEntry = new ContactDetail();
            newEntry.contactId = this.entry.contactId;
            newEntry.displayName = this.entry.displayName;
            newEntry.photoId = this.entry.photoId;
            newEntry.starred = this.entry.starred;

            if (newIndex != -1) {
                this.owner.contacts.add(newIndex, newEntry);
            } else {
                this.owner.contacts.add(newEntry);
            }

            // One placeholder row per four favorites, rounded up. Example: 5 favorites give
            // ceil(1.25) = 2 rows.
            double numPlaceholders = Math.ceil(this.owner.contacts.size() / 4.0);

            // Strips all the old leading placeholders before the new ones are added.
            for (int i = 0; i < this.owner.favorites.size() && ((BusinessContactEntry) this.owner.favorites.get(0)).isPlaceholder; ) {


                this.owner.favorites.remove(0);
            }

            // New placeholders are added at the front so they stay ahead of the contact rows.
            while (numPlaceholders > 0.0D) {
                BusinessContactEntry placeholder = new BusinessContactEntry();
                placeholder.isPlaceholder = true;
                this.owner.favorites.add(0, placeholder);
                numPlaceholders--;
            }
        } else {

            this.owner.db.hasEntry(this.adding, this.entry.contactId, this.entry.isCustom);

            for (int i = 0; i < this.owner.contacts.size(); i++) {
                if (((ContactDetail) this.owner.contacts.get(i)).contactId == this.entry.contactId) {


                    this.owner.contacts.remove(i);
                    break;
                }
            }

            // Same rule as above: ceil(size / 4), so removing the last favorite gives 0 rows.
            double numPlaceholders = Math.ceil(this.owner.contacts.size() / 4.0);

            for (int i = 0; i < this.owner.favorites.size() && ((BusinessContactEntry) this.owner.favorites.get(0)).isPlaceholder; ) {


                this.owner.favorites.remove(0);
            }

            while (numPlaceholders > 0.0D) {
                BusinessContactEntry placeholder = new BusinessContactEntry();
                placeholder.isPlaceholder = true;
                this.owner.favorites.add(0, placeholder);
                numPlaceholders--;
            }
        }

        // Hands the lists to the adapter; the notify follows in onUpdateDone.
        if (this.owner.adapterRef != null && this.owner.adapterRef.get() != null)
            ((ContactPersonalAdapter) this.owner.adapterRef.get()).updateFavorites(this.owner.favorites);

        return null;
    }

    /**
     * Calls `notifyContactListChanged` on the `ContactPersonalController`
     *
     * @param result Unused.
     */
    protected void onUpdateDone(Void result) {
        // Passes false, so loading is cleared and the empty state is checked again without a
        // reload.
        this.owner.notifyContactListChanged(false);
    }

}
