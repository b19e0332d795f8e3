/*
 * Clears one stored contact by id in the background, then hides the contact card and contact edit
 * screens. The client is created in the constructor on the calling thread. Only clearById runs off
 * the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.os.AsyncTask;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import oblafen.contacts.BroadworksClient;

class ContactCardResetTask extends AsyncTask<Void, Void, Void>
{
    private BroadworksClient database;
    final ContactEditController editor;
    private int contactId;

    @Override
    protected Void doInBackground(Void... params)
    {
        return removeContact(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        showEditScreen(result);
    }

    public ContactCardResetTask(ContactEditController editor, Context context, int deleteContactId)
    {
        this.editor = editor;
        database = new BroadworksClient(context);
        contactId = deleteContactId;
    }

    protected Void removeContact(Void... voids)
    {
        database.clearById(contactId);
        return null;
    }

    protected void showEditScreen(Void result)
    {
        // The card screen is hidden first, with false. The edit screen is hidden second, with
        // true.
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_CARD.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_EDIT.name(), true);
    }
}
