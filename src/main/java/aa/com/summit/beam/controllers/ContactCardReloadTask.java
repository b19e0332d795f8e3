/*
 * Reloads the current contact in the background, then on the UI thread pushes it to the card
 * adapter, the name and job views, and the card fragment. The background step replaces the
 * presenter's contact and cardSections when contactId is non-zero. updateAfterReload checks each
 * weakly held target on its own, so a collected view skips only its own update.
 */
package aa.com.summit.beam.controllers;

import android.os.AsyncTask;
import android.widget.TextView;

import aa.com.summit.beam.adapter.ContactCardAdapter;
import com.meldevo.beam.views.ContactCardFragment;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

class ContactCardReloadTask extends AsyncTask<Void, Void, Void>
{
    private final WeakReference firstNameRef;
    private final WeakReference lastNameRef;
    private final WeakReference jobRef;
    private final WeakReference contactHostRef;
    final CardPresenter controller;

    @Override
    public Void doInBackground(Void... voids)
    {
        return reloadContact(voids);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        updateAfterReload(result);
    }

    public ContactCardReloadTask(CardPresenter controller, ContactCardAdapter contactHost, TextView firstNameView, TextView lastNameView, TextView jobView)
    {
        this.controller = controller;
        contactHostRef = new WeakReference(contactHost);
        firstNameRef = new WeakReference(firstNameView);
        lastNameRef = new WeakReference(lastNameView);
        jobRef = new WeakReference(jobView);
    }

    public Void reloadContact(Void... voids)
    {
        // A contactId of 0 keeps the existing contact, and the UI step still runs with it.
        if (controller.contact.getDetail().contactId != 0)
        {
            controller.contact = controller.contactRepository.getDetailsById(controller.contact.getDetail().contactId, controller.contact.getDetail().isCustom);
            controller.cardSections = controller.buildCardSections();
            Log.log(new Object[]{"ContactCardController", controller.contact.toString()});
        }
        return null;
    }

    protected void updateAfterReload(Void result)
    {
        if (contactHostRef.get() != null)
        {
            // The adapter is refreshed with 300 before it receives the new contact model.
            controller.refreshCardAdapter((ContactCardAdapter) contactHostRef.get(), 300);
            ((ContactCardAdapter) contactHostRef.get()).setContactModel(controller.contact);
        }

        // Here updateNameViews receives the first-name, last-name and job views, in that order,
        // and only when all three still exist.
        if (firstNameRef.get() != null && lastNameRef.get() != null && jobRef.get() != null)
            controller.updateNameViews((TextView) firstNameRef.get(), (TextView) lastNameRef.get(), (TextView) jobRef.get());

        // The fragment is given the reloaded contact to run discoverCapabilities on.
        if (controller.fragmentRef.get() != null)
            ((ContactCardFragment) controller.fragmentRef.get()).discoverCapabilities(controller.contact);
    }
}
